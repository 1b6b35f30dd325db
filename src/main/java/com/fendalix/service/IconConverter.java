/*
 * Maps a status code string to an icon for display; an unrecognised code is printed to standard
 * output and gets a question mark.
 */
package com.fendalix.service;

public class IconConverter {
    public static String getIcon(String status){
        // A null status throws NullPointerException in the switch instead of reaching default.
        return switch (status) {
            case "OCCUPIED" -> "\uD83D\uDD35";
            case "AVAILABLE" -> "\uD83D\uDFE2";
            case "RESERVED" -> "\uD83D\uDFE3";
            case "OUT_OF_SERVICE" -> "\uD83D\uDD34";
            case "EV_CONNECTED" -> "\uD83D\uDFE1";
            default -> {
                System.out.println(status);
                yield "❓";
            }
        };
    }

}
