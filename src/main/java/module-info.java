/**
 * Declares the module, the packages it exports and its dependencies; every dependency but
 * net.selsania.i18n is static, so it is needed to compile this module but not required to be
 * present at run time.
 */
@SuppressWarnings("module")
module net.selsania.apputils {
    // transitive also makes any module reading this one read the dependency, so types from it that
    // appear in exported signatures resolve for callers.
    requires transitive static org.jspecify;

    requires static java.logging;
    requires static java.scripting;
    requires static java.xml;

    requires transitive static java.desktop;

    requires transitive static javafx.base;
    requires transitive static javafx.controls;
    requires transitive static javafx.graphics;

    requires transitive static javafx.fxml;

    requires static org.apache.commons.cli;

    requires net.selsania.i18n;

    exports net.selsania.apputils.logging;
    exports net.selsania.apputils.redux;
    exports net.selsania.apputils.ui.systemtray;
    exports net.selsania.apputils.ui;
    exports net.selsania.apputils.web.authorization;
    exports net.selsania.apputils.web;

    exports net.selsania.apputils;

    exports net.selsania.conversion;
    exports net.selsania.io;
    exports net.selsania.security;

    exports net.selsania.util;
}
