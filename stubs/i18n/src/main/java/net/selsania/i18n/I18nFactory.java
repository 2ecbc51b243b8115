// Stand-in for the maker's module net.selsania.i18n: hands out the pattern formatter.
package net.selsania.i18n;

public final class I18nFactory {
    private I18nFactory() {
    }

    /**
     * No catalogue exists, so every class gets the same untranslated formatting.
     */
    public static I18n getI18n(final Class<?> cls) {
        return new I18n();
    }
}
