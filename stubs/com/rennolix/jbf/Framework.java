/*
 * Stand-in for the maker's game framework (com.rennolix.jbf): its menus, text rendering, settings
 * and records. Menu M1 holds "Play" and the sound setting "M1-sound" (ON/OFF, OFF on a fresh
 * install); table T0 shows the top and the last score, with a way back to M1. A system font
 * stands in for the framework's bitmap fonts.
 */
package com.rennolix.jbf;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class Framework implements CommandListener {

    private static final Framework instance = new Framework();

    public final Storage settings = new Storage("setting:", "OFF");
    public final Storage records = new Storage("record:", null);
    JBMIDlet midlet;
    private final List menu = new List("M1", List.IMPLICIT);

    private Framework() {
        menu.append("Play", null);
        menu.append("", null);
        menu.setCommandListener(this);
    }

    public static Framework getInstance() {
        return instance;
    }

    public Image renderText(String text, String font) {
        Font system = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Image image = Image.createImage(system.stringWidth(text), system.getHeight());
        Graphics g = image.getGraphics();
        g.setFont(system);
        g.drawString(text, 0, 0, Graphics.LEFT | Graphics.TOP);
        return image;
    }

    /**
     * "TOP:T0" shows the top-scores table T0; "VN:M1" shows menu M1.
     */
    public void execute(MenuCommand command) {
        Displayable screen = menu;
        if (command.action.equals("TOP:T0")) {
            Form table = new Form("T0");
            table.append("TOP " + records.get("score:mytop") + "\n");
            table.append("LAST " + records.get("score:mylast"));
            table.addCommand(new Command("Back", Command.BACK, 1));
            table.setCommandListener(this);
            screen = table;
        } else {
            menu.set(1, "Sound " + settings.get("M1-sound"), null);
        }
        Display.getDisplay(midlet).setCurrent(screen);
    }

    /**
     * T0's Back shows M1. In M1, "Play" starts a game and the sound item switches the setting.
     */
    public void commandAction(Command c, Displayable d) {
        if (d != menu) {
            execute(new MenuCommand(this, "VN:M1"));
        } else if (menu.getSelectedIndex() == 0) {
            midlet.createGame();
            Display.getDisplay(midlet).setCurrent(midlet.canvas);
            new Thread(midlet.canvas).start();
        } else {
            settings.put("M1-sound", settings.get("M1-sound").equals("ON") ? "OFF" : "ON");
            execute(new MenuCommand(this, "VN:M1"));
        }
    }
}
