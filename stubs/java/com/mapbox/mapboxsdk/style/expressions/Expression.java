/*
 * Stand-in for the Mapbox Maps SDK: style expressions. An expression is an operator and its
 * arguments; toArray()/toString() give the style-spec JSON array form, e.g.
 * eq(literal("prop"), literal(1)) is ["==","prop",1], the legacy "property equals" filter.
 * Nothing here evaluates an expression.
 */
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Expression {

    private final String operator;
    private final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Expression argument : arguments)
            array.add(argument.toValue());
        return array.toArray();
    }

    /** What this expression is inside an enclosing array: a plain value for a literal. */
    Object toValue() {
        return toArray();
    }

    @Override
    public String toString() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(toValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expression && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public static Expression literal(Number number) {
        return new ExpressionLiteral(number);
    }

    public static Expression literal(String string) {
        return new ExpressionLiteral(string);
    }

    /** An array or any other constant. */
    public static Expression literal(Object object) {
        return new ExpressionLiteral(object);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Expression rgb(Number red, Number green, Number blue) {
        return new Expression("rgb", literal(red), literal(green), literal(blue));
    }

    public static Expression color(int color) {
        return new Expression("rgba", literal((color >> 16) & 0xff), literal((color >> 8) & 0xff),
                literal(color & 0xff), literal(((color >>> 24) & 0xff) / 255f));
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression neq(Expression compareOne, Expression compareTwo) {
        return new Expression("!=", compareOne, compareTwo);
    }

    public static Expression lt(Expression compareOne, Expression compareTwo) {
        return new Expression("<", compareOne, compareTwo);
    }

    public static Expression all(Expression... input) {
        return new Expression("all", input);
    }

    public static Expression any(Expression... input) {
        return new Expression("any", input);
    }

    public static Expression match(Expression... input) {
        return new Expression("match", input);
    }

    /** ["match", input, label1, output1, ..., default]. */
    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        List<Expression> arguments = new ArrayList<>();
        arguments.add(input);
        for (Stop stop : stops) {
            arguments.add(literal(stop.value));
            arguments.add(asExpression(stop.output));
        }
        arguments.add(defaultOutput);
        return new Expression("match", arguments.toArray(new Expression[0]));
    }

    /** ["interpolate", interpolation, number, stop1, output1, ...]. */
    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        List<Expression> arguments = new ArrayList<>();
        arguments.add(interpolation);
        arguments.add(number);
        for (Stop stop : stops) {
            arguments.add(literal(stop.value));
            arguments.add(asExpression(stop.output));
        }
        return new Expression("interpolate", arguments.toArray(new Expression[0]));
    }

    public static Interpolator linear() {
        return new Interpolator("linear");
    }

    public static Interpolator exponential(Number base) {
        return new Interpolator("exponential", literal(base));
    }

    public static Stop stop(Object stop, Object value) {
        return new Stop(stop, value);
    }

    private static Expression asExpression(Object value) {
        return value instanceof Expression ? (Expression) value : literal(value);
    }

    public static class Stop {

        private final Object value;
        private final Object output;

        public Stop(Object value, Object output) {
            this.value = value;
            this.output = output;
        }
    }

    public static class Interpolator extends Expression {

        Interpolator(String operator, Expression... arguments) {
            super(operator, arguments);
        }
    }

    public static class ExpressionLiteral extends Expression {

        private final Object literal;

        public ExpressionLiteral(Object object) {
            super("literal");
            this.literal = object;
        }

        /** Arrays are wrapped as ["literal", [...]]; other values stand as they are. */
        @Override
        Object toValue() {
            if (literal != null && literal.getClass().isArray())
                return new Object[]{"literal", literal};
            return literal;
        }

        @Override
        public Object[] toArray() {
            return new Object[]{"literal", literal};
        }
    }
}
