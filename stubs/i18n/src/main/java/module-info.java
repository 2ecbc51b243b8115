// Stand-in for the maker's module net.selsania.i18n: message formatting only, no catalogue.
module net.selsania.i18n {
    requires com.ibm.icu;

    exports net.selsania.i18n;
}
