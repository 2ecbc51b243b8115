// Stand-in for the maker's module net.selsania.i18n: formats the caller's pattern itself, as no
// translation catalogue exists.
package net.selsania.i18n;

import com.ibm.icu.text.MessageFormat;

public final class I18n {
    I18n() {
    }

    /**
     * Formats an ICU message pattern in the default locale. Apostrophes in the pattern are meant
     * literally, so each is doubled before ICU reads it.
     */
    public String tr(final String text, final Object... args) {
        return new MessageFormat(text.replace("'", "''")).format(args);
    }
}
