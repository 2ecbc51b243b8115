/*
 * Dispatches a reflective Type to one of six map methods by its runtime kind, each returning a
 * result of type T. An implementation such as FormattedTypeName builds its result by calling
 * accept again on component, argument and bound types, so formatting nested generics is a
 * recursion through this dispatch.
 */
package net.selsania.apputils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Type mapping.
 */
public interface TypeMapping<T> {

    /**
     * Maps itself on the given type.
     */
    public default T accept(final Type type) {
        // Class implements Type directly, so raw classes, arrays of classes and primitives all end
        // up in mapClass.
        if (type instanceof Class<?> cls) {
            return this.mapClass(cls);
        } else if (type instanceof GenericArrayType genericArrayType) {
            return this.mapGenericArrayType(genericArrayType);
        } else if (type instanceof ParameterizedType parameterizedType) {
            return this.mapParameterizedType(parameterizedType);
        } else if (type instanceof TypeVariable<?> typeVariable) {
            return this.mapTypeVariable(typeVariable);
        } else if (type instanceof WildcardType wildcardType) {
            return this.mapWildcardType(wildcardType);
        } else {
            // Any other Type implementation lands here, and so does a null argument, since
            // instanceof is false for null.
            return this.mapUnknownType(type);
        }
    }

    /**
     * Map class.
     */
    public T mapClass(Class<?> value);

    /**
     * Map generic array type.
     */
    public T mapGenericArrayType(GenericArrayType value);

    /**
     * Map parameterized type.
     */
    public T mapParameterizedType(ParameterizedType value);

    /**
     * Map type variable.
     */
    public T mapTypeVariable(TypeVariable<?> value);

    /**
     * Map unknown type.
     */
    public T mapUnknownType(Type type);

    /**
     * Map wildcard type.
     */
    public T mapWildcardType(WildcardType value);
}
