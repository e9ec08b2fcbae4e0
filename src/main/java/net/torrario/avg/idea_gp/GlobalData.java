/*
 * Flags and environment that TStorage loads at start and saves back together.
 */
package net.torrario.avg.idea_gp;

import java.io.Serializable;

/**
 * Data kept across plays.
 */
public class GlobalData implements Serializable {
    public Flags flags = new Flags();
    public Environment environment = new Environment();
}
