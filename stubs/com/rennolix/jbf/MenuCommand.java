/*
 * Stand-in for the maker's game framework (com.rennolix.jbf): a request to the framework, such as
 * "VN:M1" (show menu M1) or "TOP:T0" (show the top-scores table T0).
 */
package com.rennolix.jbf;

public final class MenuCommand {

    final String action;

    public MenuCommand(Object source, String action) {
        this.action = action;
    }
}
