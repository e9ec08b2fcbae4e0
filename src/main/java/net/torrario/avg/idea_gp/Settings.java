/*
 * Reads the settings XML once, at construction, walking each start tag and filling the field whose
 * name matches the tag. Server keeps its text as it stands, tags ending in Use are parsed as
 * booleans, and every other tag but the root goes through TF.strToInt. An unknown tag is read and
 * ignored. A parse error ends the walk and leaves later fields at their defaults: 0, false or
 * null.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The game's settings, a tag per field in R.xml.xml_settings.
 */
public class Settings {
    public int TitleBgFlagNum, TitleBgmFlagNum, TitleSeFlagNum;
    public boolean TitleBgFlagNumUse, TitleBgmFlagNumUse, TitleSeFlagNumUse;
    public int trialLogoX, trialLogoY;
    public int canvasWidth, canvasHeight;
    // base address of the download server
    public String server;

    Settings(Context context) {
        XmlResourceParser xml = context.getResources().getXml(R.xml.xml_settings);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xml.getName();
                if (name.equals("Server")) {
                    server = xml.nextText();
                } else if (name.endsWith("Use")) {
                    // Boolean.parseBoolean gives true only for "true", in any case; any other text
                    // gives false.
                    boolean b = Boolean.parseBoolean(xml.nextText());
                    if (name.equals("TitleBgFlagNumUse")) TitleBgFlagNumUse = b;
                    else if (name.equals("TitleBgmFlagNumUse")) TitleBgmFlagNumUse = b;
                    else if (name.equals("TitleSeFlagNumUse")) TitleSeFlagNumUse = b;
                } else if (!name.equals("settings")) {
                    int i = TF.strToInt(xml.nextText());
                    if (name.equals("TitleBgFlagNum")) TitleBgFlagNum = i;
                    else if (name.equals("TitleBgmFlagNum")) TitleBgmFlagNum = i;
                    else if (name.equals("TitleSeFlagNum")) TitleSeFlagNum = i;
                    else if (name.equals("trialLogoX")) trialLogoX = i;
                    else if (name.equals("trialLogoY")) trialLogoY = i;
                    else if (name.equals("CanvasWidth")) canvasWidth = i;
                    else if (name.equals("CanvasHeight")) canvasHeight = i;
                }
            }
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }
        // Reached after either caught exception as well, so the parser is closed in every case.
        xml.close();
    }
}
