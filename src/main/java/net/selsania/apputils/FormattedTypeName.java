package net.selsania.apputils;

import java.io.Serializable;
import java.lang.reflect.Executable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public record FormattedTypeName(
    FormattedTypeName.Output output,
    Set<TypeVariable<?>> declaredTypes,
    Function<Class<?>, String> classNameFunction)
        implements TypeMapping<FormattedTypeName>, Serializable {

    /**
     * Output.
     */
    public static sealed interface Output
        extends Serializable
        permits Output.StringOutput, Output.ConcatedOutput {

        /**
         * A string output.
         *
         * @param string the output string
         */
        public static record StringOutput(
            String string)
                implements Output {

            /**
             * Constructor, an output string.
             *
             * @param string an output string
             */
            public StringOutput {
                Objects.requireNonNull(string);
            }

            @Override
            public String toString() {
                return this.string;
            }
        }

        /**
         * A concated output.
         *
         * @param first the first output code
         * @param second the second output code
         */
        public static record ConcatedOutput(
            Output first,
            Output second)
                implements Output {

            /**
             * Constructor, two parts of output.
             *
             * @param first the first output code
             * @param second the second output code
             */
            public ConcatedOutput {
                Objects.requireNonNull(first);
                Objects.requireNonNull(second);
            }

            @Override
            public String toString() {
                // Calling toString on the first part makes + a string concatenation. Appends nest
                // to the left, so rendering recurses once per appended piece.
                return this.first.toString() + this.second;
            }
        }

        /**
         * Returns an output as a concatenation of this output and the given output.
         *
         * @param other the other output to concat
         * @return a concated output with this output as the first and the other output as the second
         */
        public default Output appended(final Output other) {
            return new ConcatedOutput(this, other);
        }

        @Override
        public String toString();

        /**
         * Returns a output for the given output string.
         *
         * @param string the output string
         * @return a output for the given output string
         */
        public static Output of(final String string) {
            return new StringOutput(string);
        }
    }

    /**
     * Constructor, starting with an empty output.
     */
    public FormattedTypeName() {
        this(new Output.StringOutput(""), Set.of(), Class::getCanonicalName);
    }

    /**
     * Constructor, takes the output.
     */
    public FormattedTypeName(final Output output) {
        this(Objects.requireNonNull(output), Set.of(), Class::getCanonicalName);
    }

    /**
     * Constructor, takes the output, the declared types and the class name function.
     */
    public FormattedTypeName {
        Objects.requireNonNull(output);
        Objects.requireNonNull(declaredTypes);
        Objects.requireNonNull(classNameFunction);
    }

    /**
     * Append a string to this output.
     */
    public FormattedTypeName append(final String text) {
        return new FormattedTypeName(
            this.output.appended(new Output.StringOutput(text)),
            this.declaredTypes,
            this.classNameFunction);
    }

    @Override
    public FormattedTypeName mapClass(final Class<?> value) {
        // getCanonicalName returns null for local, anonymous and hidden classes; their type name
        // is written instead.
        return this.append(
            Objects.requireNonNullElseGet(this.classNameFunction.apply(value), value::getTypeName));
    }

    @Override
    public FormattedTypeName mapGenericArrayType(final GenericArrayType value) {
        // Example: List<String>[] renders as java.util.List<java.lang.String>[].
        return this.accept(value.getGenericComponentType()).append("[]");
    }

    @Override
    public FormattedTypeName mapParameterizedType(final ParameterizedType value) {
        return this
            .accept(value.getRawType())
            .acceptAll("<", ", ", ">", value.getActualTypeArguments());
    }

    @Override
    public FormattedTypeName mapTypeVariable(TypeVariable<?> value) {
        var ret = this.append(value.getName());
        // Example: T extends Comparable<T> renders as T extends java.lang.Comparable<T>. An
        // unbounded T renders as T extends java.lang.Object, since its bound is Object.
        if (!this.declaredTypes.contains(value)) {
            // declared before its bounds are formatted, so recursive bounds end here
            ret = ret.addDeclaredType(value);
            ret = ret.acceptAll(" extends ", " & ", "", value.getBounds());
        }
        return ret;
    }

    @Override
    public FormattedTypeName mapUnknownType(final Type type) {
        // Types of no known kind add nothing to the output.
        return this;
    }

    @Override
    public FormattedTypeName mapWildcardType(final WildcardType value) {
        final var lowerBounds = value.getLowerBounds();
        final var upperBounds = value.getUpperBounds();
        Type[] bounds = null;
        var ret = this;
        // A lower bound takes precedence, and a lone upper bound of Object prints as a bare ?.
        // Only the first upper bound is compared with Object.
        if (lowerBounds.length > 0) {
            ret = ret.append("? super ");
            bounds = lowerBounds;
        } else if(upperBounds.length > 0 && !upperBounds[0].equals(Object.class)) {
            ret = ret.append("? extends ");
            bounds = upperBounds;
        } else {
            return this.append("?");
        }
        return ret.acceptAll("", " & ", "", bounds);
    }

    /**
     * Returns a sub formatter with its own copy of the declared types.
     */
    public FormattedTypeName sub() {
        // Keeps the same output, so the text continues; only the set of declared types is
        // detached.
        return new FormattedTypeName(
            this.output,
            new HashSet<>(this.declaredTypes),
            this.classNameFunction
        );
    }

    /**
     * Returns a sub formatter writing to the new output.
     */
    public FormattedTypeName sub(final Output newOutput) {
        return new FormattedTypeName(
            Objects.requireNonNull(newOutput),
            new HashSet<>(this.declaredTypes),
            this.classNameFunction
        );
    }

    @Override
    public String toString() {
        return this.output.toString();
    }

    /**
     * Returns a copy of this formatter supplying the class name with the given function.
     */
    public FormattedTypeName withClassName(final Function<Class<?>, String> value) {
        return new FormattedTypeName(this.output, this.declaredTypes, Objects.requireNonNull(value));
    }

    /**
     * Returns a copy of this formatter with its bare output replaced.
     */
    public FormattedTypeName withOutput(final Output value) {
        return new FormattedTypeName(Objects.requireNonNull(value), this.declaredTypes, this.classNameFunction);
    }

    /**
     * Returns a copy of this formatter with the type parameters of the given class added to
     * the declared types.
     */
    public FormattedTypeName withTypeParamsOf(final Class<?> cls) {
        // Marking the class's parameters as declared makes them print by name only, without
        // bounds.
        return new FormattedTypeName(
            this.output,
            Collections.unmodifiableSet(
                Stream
                    .concat(
                        this.declaredTypes.stream(),
                        Stream.of(cls.getTypeParameters()))
                    .collect(Collectors.toSet())),
            this.classNameFunction);
    }

    /**
     * See {@link #withTypeParamsOf(Class)}.
     */
    public FormattedTypeName withTypeParamsOf(final Executable mtd) {
        return new FormattedTypeName(
            this.output,
            Collections.unmodifiableSet(
                Stream
                    .concat(
                        this.declaredTypes.stream(),
                        Stream.of(mtd.getTypeParameters()))
                    .collect(Collectors.toSet())),
            this.classNameFunction);
    }

    /**
     * Appends all given types delimited with delimiters and enclosed in prefix and suffix.
     */
    private FormattedTypeName acceptAll(
        final String prefix,
        final String delimiter,
        final String suffix,
        final Type... types) {
        // With no types, neither the prefix nor the suffix is written.
        if (types.length == 0) {
            return this;
        } else {
            var ret = this.append(prefix);
            for (var i = 0; i < types.length; i++) {
                if (i > 0) {
                    ret = ret.append(delimiter);
                }
                // The formatter returned for one type is used for the next, so a variable declared
                // in an earlier argument prints by name only afterwards. Example: in Map<T, T> the
                // bounds of T appear once.
                ret = ret.accept(types[i]);
            }
            return ret.append(suffix);
        }
    }

    /**
     * Adds a declared type variable.
     */
    private FormattedTypeName addDeclaredType(final TypeVariable<?> value) {
        // Builds a new set instead of changing the existing one, so earlier formatters keep their
        // declared types.
        return new FormattedTypeName(
            this.output,
            Collections.unmodifiableSet(
                Stream
                    .concat(this.declaredTypes.stream(), Stream.of(value))
                    .collect(Collectors.toSet())),
            this.classNameFunction);
    }
}
