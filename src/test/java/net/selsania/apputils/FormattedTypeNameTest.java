/*
 * Tests FormattedTypeName on reflected generic types. Without declared type parameters it spells
 * out each variable's bound, and withTypeParamsOf prints the variables by name only. withClassName
 * swaps the function that names classes, and a local class keeps its binary name.
 */
package net.selsania.apputils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormattedTypeNameTest {
    /**
     * Used only for its signature, which mixes a variable without bound, a recursive bound, lower
     * and upper wildcards, an array of a generic type and an unbounded wildcard.
     */
    static <K, T extends Comparable<T>> Map<? extends K, List<T>[]> sample(final List<? super Integer> sink, final Class<?> any) {
        return Map.of();
    }

    @Test
    void rendersAGenericReturnTypeWithBoundsOnce() throws NoSuchMethodException {
        final var method = getClass().getDeclaredMethod("sample", List.class, Class.class);
        final var type = method.getGenericReturnType();

        // K has no bound and is shown with Object. T's bound names T again, and that inner T is
        // printed by name alone, so the recursion stops after one level.
        assertEquals("java.util.Map<? extends K extends java.lang.Object, java.util.List<T extends java.lang.Comparable<T>>[]>",
            new FormattedTypeName().accept(type).toString());
        assertEquals("java.util.Map<? extends K, java.util.List<T>[]>",
            new FormattedTypeName().withTypeParamsOf(method).accept(type).toString());
        assertEquals("Map<? extends K, List<T>[]>",
            new FormattedTypeName().withTypeParamsOf(method).withClassName(Class::getSimpleName).accept(type).toString());
    }

    @Test
    void rendersWildcardsAndClassTypeParameters() throws NoSuchMethodException {
        final var parameters = getClass().getDeclaredMethod("sample", List.class, Class.class).getGenericParameterTypes();

        assertEquals("java.util.List<? super java.lang.Integer>", new FormattedTypeName().accept(parameters[0]).toString());
        assertEquals("java.lang.Class<?>", new FormattedTypeName().accept(parameters[1]).toString());
        assertEquals("E", new FormattedTypeName().withTypeParamsOf(List.class).accept(List.class.getTypeParameters()[0]).toString());
    }

    @Test
    void rendersALocalClassByItsTypeName() {
        class Local {
        }

        assertEquals("java.util.List<net.selsania.apputils.FormattedTypeNameTest$1Local>",
            new FormattedTypeName().accept(new TypeToken<List<Local>>() { }.type()).toString());
    }

    abstract static class TypeToken<T> {
        java.lang.reflect.Type type() {
            // The anonymous subclass records List<Local> in its generic superclass, and this reads
            // it back at run time.
            return ((java.lang.reflect.ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
    }
}
