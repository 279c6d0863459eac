/*
 * Describes one element of a modal dialog, filled from a row of string columns by init() and
 * turned into a scene2d actor by make(). make() picks a builder by the parsed type, and each
 * builder places the actor at x and y, applies the size, texture regions and font style, and may
 * swap in values from the dialog's properties. Images and text look those values up by action.
 * Buttons look them up by assetName and replace action with the result. Button builders also take
 * their click listeners from the dialog, and paging buttons are stored back on the dialog.
 */
package com.bradetro.slots.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.screens.ModalDialog;

/*
 * Represents an entity used by ModalDialog
 *
 * Responsible for parsing strings of data used to define dialog properties and the make() function to generate an
 * actor positioned properly on the parent object
 */
public class PopupEntity {
    /**
     * Comes from column 5 of init() input; Unknown makes make() return null.
     */
    public enum Type { Unknown, Button, Text, Image, Preset, ConfigButton, TimerText };
    /**
     * Set by init() when the font-size column ends in "c"; only the two label builders read it.
     */
    public boolean centeralAlign = false;
    /**
     * init() never sets this, so it must be assigned directly or copied; a non-empty value makes
     * makeButton rebuild the button under this name.
     */
    public String buttonName = null;

    public int x, width, y, height;
    public PopupEntity.Type type;
    public TextureAtlas.AtlasRegion normalTexture, pressedTexture;
    /**
     * fontSize is a style key for app.getStyle; action serves as a property key for substitution
     * and as the callback name for buttons.
     */
    public String assetName, text, fontSize, action;
    /**
     * Defaults to 0 and is only changed by the optional column 10.
     */
    public int page;

    public PopupEntity() {
        type = PopupEntity.Type.Unknown;
        page = 0;
    }
    /**
     * Copies field by field; the texture regions and strings are shared references.
     */
    public PopupEntity(PopupEntity f) {
        x = f.x;
        width = f.width;
        y = f.y;
        height = f.height;
        normalTexture = f.normalTexture;
        pressedTexture = f.pressedTexture;
        assetName = f.assetName;
        text = f.text;
        fontSize = f.fontSize;
        centeralAlign = f.centeralAlign;
        type = f.type;
        action = f.action;
        page  = f.page;
        buttonName = f.buttonName;
    }
    public int getPage() { return page;}
    /**
     * Null or empty yields 0; any other non-numeric text throws NumberFormatException.
     */
    public int parseDefault(String s) { return ((s != null) && (s.length() > 0)) ? Integer.parseInt(s) : 0; }
    /**
     * True only for "y" in any case; null, empty or any other text gives false.
     */
    public boolean parseDefaultBoolean(String s) { return ((s != null) && (s.length() > 0) && (s.equalsIgnoreCase("y"))); }


    /*
     * init() used to parse strings in a scheme that follows column-wise in a spreadsheet type format
     */
    public void init(String[] parts) {
        // Needs at least 9 columns; parts[0] is not read, and x and y throw on a blank cell,
        // unlike width and height.
        x = Integer.parseInt(parts[1]);
        y = Integer.parseInt(parts[2]);
        width = parseDefault(parts[3]);
        height = parseDefault(parts[4]);
        type = parseType(parts[5]);
        assetName = parts[6];
        // Turns the two-character sequence backslash-n in the cell into a real line break.
        text = parts[7].replace("\\n", "\n");
        fontSize = parts[8];
        // For example "24c" sets centeralAlign and leaves fontSize "24".
        if(fontSize.endsWith("c")){
            centeralAlign = true;
            fontSize = fontSize.split("c")[0];
        }
        // trigger action is optional
        if(parts.length>9 && action != "none"){
            action = parts[9];
        }
        // page is optional
        if(parts.length>10) {
            page = parseDefault(parts[10]);
        }

    }
    /**
     * Matching is case-sensitive and "timerText" is camel case while the rest are lower case; any
     * other string gives Unknown.
     */
    private PopupEntity.Type parseType(String typeString) {
        return typeString.contentEquals("image") ? Type.Image :
               typeString.contentEquals("button") ? Type.Button :
               typeString.contentEquals("configbutton") ? Type.ConfigButton :
               typeString.contentEquals("text") ? Type.Text :
               typeString.contentEquals("preset") ? Type.Preset :
               typeString.contentEquals("timerText") ? Type.TimerText : Type.Unknown;
    }


    Actor makeImage(SlotsApplication app, ModalDialog dialog) {
        // first try to replace the asset name by looking in the properties that were passed in
        if(action != null && !action.equalsIgnoreCase("none") && dialog.properties != null){
            assetName = dialog.properties.getProperty(action);
            if(assetName == null) {
                return null;
            }
        }



        Image image;
        // Names without ".png" are atlas regions, whose trimmed whitespace is restored from the
        // region offsets.
        if(!assetName.endsWith(".png")) {
            final TextureAtlas.AtlasRegion region = app.getResourceManager().getPackRegion(assetName);


            image = new Image(region);


            if (region != null && image != null) {
                float widthFactor = 1;
                float heightFactor = 1;

                if (width != 0) {
                    image.width = width;
                    // Scales the trim offset to the requested size, e.g. originalWidth 200,
                    // offsetX 10, width 100 gives factor 0.5 and image.x = x + 5.
                    widthFactor = (float) width / (float) region.originalWidth;
                } else {
                    // With no size given, the packed (trimmed) size is used and the factor stays
                    // 1, so the offset is applied unscaled.
                    image.width = region.packedWidth;
                }
                if (height != 0) {
                    image.height = height;
                    heightFactor = (float) height / (float) region.originalHeight;
                } else {
                    image.height = region.packedHeight;
                }

                image.x = x + (region.offsetX * widthFactor);
                image.y = y + (region.offsetY * heightFactor);

            } else {
                System.out.println("couldn't get pack region " + assetName);
                return null;
            }
        }
        else{
            // for images with ".png" extension, add them unpacked to the scene
            image  = new Image(app.getResourceManager().addTexture(assetName));
            image.x = x;
            image.y = y;
        }

        return image;
    }


    Actor makeText(SlotsApplication app, ModalDialog dialog) {
        String outText = text;
        // first try to replace the text string by looking in the properties that were passed in
        if(action != null && !action.equalsIgnoreCase("none") && dialog.properties != null){
            String propertyText = (String) dialog.properties.get(action);
            if(!text.equalsIgnoreCase("none")){
                if(text.contains("%")){
                    // using %
                    outText = String.format(text, propertyText);
                }
                else{
                    if(propertyText == null)
                        outText = text;
                    else
                        outText = propertyText;
                }
            }
            else{
                outText = propertyText;
            }
        }
        // Width and height give the box that the wrapped text fills.
        Label label = new Label(outText, app.getStyle(fontSize));
        label.x = x;
        label.y = y;
        label.width = width;
        label.height = height;
        label.setWrap(true);
        // 1 = centered
        if(centeralAlign) label.setAlignment(1, 1);
        return label;
    }


    Button makeButton(SlotsApplication app, ModalDialog dialog) {
        // first try to replace the action string by looking in the properties that were passed in
        if(assetName != null && !assetName.equalsIgnoreCase("none") && dialog.properties != null){
            String newAction = dialog.properties.getProperty(assetName);
            if(newAction != null)
                action = newAction;
        }

        // A button whose text is "debug" is not built in production and null is returned.
        if(text != null && text.compareToIgnoreCase("debug") == 0 && Config.isProduction())
        {
            return null;
        }

        final TextureAtlas.AtlasRegion normalRegion = app.getResourceManager().getPackRegion(assetName);
        // The pressed state uses the region named assetName plus "-h".
        final TextureAtlas.AtlasRegion pressedRegion = app.getResourceManager().getPackRegion(assetName + "-h");
        Button b = new Button(normalRegion, pressedRegion);

        if(buttonName != null && !buttonName.equals("")) {
            // The first button only supplies its style; the returned button is this named one.
            b = new Button(b.getStyle(), buttonName);
        }

        if (text != null && text.compareToIgnoreCase("none") != 0)
            b.add(new Label(text, app.getStyle(fontSize)));

        b.x = x;
        b.y = y;

        // Size is applied only when both sides exceed 50; otherwise it is left as the Button sets
        // it.
        if(height>50 && width>50){
            b.height = height;
            b.width = width;
        }

        // Uses action after any property replacement above.
        final ClickListener listener = dialog.getActionCallback(action);

        b.setClickListener(listener);

        // When several buttons share the action, the last one built is the one stored on the
        // dialog.
        if(action != null) {
            // scroller buttons need special references
            if(action.contentEquals("PageLeft")) {
                dialog.leftButton = b;
            }
            if(action.contentEquals("PageRight")) {
                dialog.rightButton = b;
            }
        }

        return b;
    }
    Button makeConfigButton(SlotsApplication app, ModalDialog dialog) {
        final TextureAtlas.AtlasRegion normalRegion = app.getResourceManager().getPackRegion(assetName);
        final TextureAtlas.AtlasRegion pressedRegion = app.getResourceManager().getPackRegion(assetName + "-h");
        // A third region, assetName plus "-d", becomes the checked state, and the listener is
        // given the button itself.
        final TextureAtlas.AtlasRegion checkedRegion = app.getResourceManager().getPackRegion(assetName + "-d");
        Button b = new Button(normalRegion, pressedRegion, checkedRegion);

        if (text != null && text.compareToIgnoreCase("none") != 0)
            b.add(new Label(text, app.getStyle(fontSize)));

        b.x = x;
        b.y = y;

        final ClickListener listener = dialog.makeConfigListener(action, b);

        b.setClickListener(listener);
        return b;
    }

    Actor makePreset(SlotsApplication app, ModalDialog dialog)
    {
        // The actor is taken prebuilt from dialog.properties under action, then only moved and
        // resized, so the same instance is placed each time.
        Actor preset = (Actor)dialog.properties.get(action);
        preset.x = x;
        preset.y = y;
        preset.width = width;
        preset.height = height;

        return preset;
    }

    /**
     * Same substitution as makeText, but action is passed to the Label constructor as the third
     * argument.
     */
    Actor makeTimerText(SlotsApplication app, ModalDialog dialog) {
        String outText = text;
        // first try to replace the text string by looking in the properties that were passed in
        if(action != null && !action.equalsIgnoreCase("none") && dialog.properties != null){
            String propertyText = (String) dialog.properties.get(action);
            if(!text.equalsIgnoreCase("none")){
                if(text.contains("%")){
                    // using %
                    outText = String.format(text, propertyText);
                }
                else{
                    if(propertyText == null)
                        outText = text;
                    else
                        outText = propertyText;
                }
            }
            else{
                outText = propertyText;
            }
        }
        Label label = new Label(outText, app.getStyle(fontSize), action);
        label.x = x;
        label.y = y;
        label.width = width;
        label.height = height;
        label.setWrap(true);
        // 1 = centered
        if(centeralAlign) label.setAlignment(1, 1);
        return label;
    }



    // make the appropriate style element for the specified action
    public Actor make(SlotsApplication app, ModalDialog dialog) {
        // Any type without a builder, such as Unknown, gives null.
        return type == PopupEntity.Type.Image ? makeImage(app, dialog) :
               type == PopupEntity.Type.Text ? makeText(app, dialog) :
               type == PopupEntity.Type.Button ? makeButton(app, dialog) :
               type == PopupEntity.Type.ConfigButton ? makeConfigButton(app, dialog) :
               type == PopupEntity.Type.Preset ? makePreset(app, dialog) :
               type == PopupEntity.Type.TimerText ? makeTimerText(app, dialog) : null;
    }

}
