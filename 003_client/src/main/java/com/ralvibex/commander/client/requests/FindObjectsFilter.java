package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.protocol.CommanderRequestFragment;

import org.jetbrains.annotations.NonNls;

/**
 <table border="1" cellspacing="0">
 <tr>
 <td><b>Operator</b></td>
 <td><b>Number of operands</b></td>
 <td><b>Description</b></td>
 </tr>
 <tr>
 <td>isNull</td>
 <td>1 (PropertyName)</td>
 <td>Returns true if the given property is null</td>
 </tr>
 <tr>
 <td>isNotNull</td>
 <td>1 (PropertyName)</td>
 <td>Returns true if the given property is not null</td>
 </tr>
 <tr>
 <td>equals</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>Returns true if Operand1 is equal to the value of the property
 indicated by PropertyName</td>
 </tr>
 <tr>
 <td>contains</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>
 <p>Returns true if the value of the property indicated by
 PropertyName contains Operand1. Note that this operator requires that
 the property be a string (text).</p>
 </td>
 </tr>
 <tr>
 <td>like</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>Returns true if the value of the property indicated by
 PropertyName matches Operand1. Note that this operator requires that
 the property be a string (text). The pattern (Operand1) may include
 * or % wildcards, which will be translated to the native wildcard
 characters supported by the database.</td>
 </tr>
 <tr>
 <td>notLike</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>Returns true if the value of the property indicated by
 PropertyName is not like Operand1. Note that this operator requires
 that the property be a string (text). The pattern (Operand1) may
 include * or % wildcards, which will be translated to the native
 wildcard characters supported by the database.</td>
 </tr>
 <tr>
 <td>notEqual</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>Returns true if the the value of the property indicated by
 PropertyName is not equal to Operand1.</td>
 </tr>
 <tr>
 <td>greaterThan</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>
 <p>Returns true if the value of the property indicated by
 PropertyName is greater than Operand1.</p>
 </td>
 </tr>
 <tr>
 <td>greaterOrEqual</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>Returns true if the value of the property indicated by
 PropertyName is greater than or equal to Operand1.</td>
 </tr>
 <tr>
 <td>lessThan</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>Returns true if the value of the property indicated by
 PropertyName is less than Operand1.</td>
 </tr>
 <tr>
 <td>lessOrEqual</td>
 <td>2 (PropertyName, Operand1)</td>
 <td>Returns true if the value of the property indicated by
 PropertyName is less than or equal to Operand1.</td>
 </tr>
 <tr>
 <td>between</td>
 <td>3 (PropertyName, Operand1, Operand2)</td>
 <td>
 <p>Returns true if the value of the property indicated by
 PropertyName is greater than or equal to Operand1 and less than or
 equal to Operand2.</p>
 </td>
 </tr>
 <tr>
 <td>and</td>
 <td>AtLeastTwoSubFilters</td>
 <td>
 <p>Evaluates all the sub-filters. If they
 all return true returns true, otherwise returns false.</p>
 </td>
 </tr>
 <tr>
 <td>or</td>
 <td>AtLeastTwoSubFilters</td>
 <td>Evaluates all the sub-filters. If any of
 them return true returns true, otherwise returns false.</td>
 </tr>
 <tr>
 <td>not</td>
 <td>1 (filter)</td>
 <td>Negates the result of the sub-filter.</td>
 </tr>
 </table>
 <p>The property name can be of the property or an xmlAttribute. In
 case of an xmlAttribute, the property name must be followed by an "at"
 sign, then the xmlAttribute name, as in this example:
 <nonschemalist> "MyResource@Enabled" </nonschemalist>
 </p>
 */
public class FindObjectsFilter extends CommanderRequestFragment {
    
     /**
     * Enumeration of search logical operators
     */
    public enum Operator {
        /**
         * Constant names are sent verbatim as the operator value by setOperator, so renaming or
         * recasing a constant changes what the request carries.
         */
        and,
        or,
        not,
        isNull,
        isNotNull,
        equals,
        contains,
        like,
        notLike,
        notEqual,
        greaterThan,
        greaterOrEqual,
        lessThan,
        lessOrEqual,
        between
    }
    
    /**
     * Add sub-filter. Normally used to create "and", "or" and "not" logical operators.
     *
     * @param filters variable number of filter instances
     * @return this
     */
    public FindObjectsFilter addFilter(FindObjectsFilter... filters) {
        for (FindObjectsFilter filter : filters) {
            // Each sub-filter is added under the same parameter name "filter", once per element
            // and in argument order. An empty call adds nothing, and a null array throws
            // NullPointerException in the for-each.
            addParameter("filter", filter);
        }
        return this;
    }
    
    /**
     * Set operand for date field
     *
     * @param operand1 operand value
     * @return this
     */
    public FindObjectsFilter setDateOperand1(String operand1) {
        // A null date operand becomes an empty string, so "displayOperand1" is still set rather
        // than left unset.
        if (operand1 == null) {
            operand1 = "";
        }
        
        // Date operands go to "displayOperand1", not "operand1". Setting one never touches the
        // other, so a filter may carry both.
        setParameter("displayOperand1", operand1);
        return this;
    }
    
    /**
     * Set operand for date field
     *
     * @param operand2 operand value
     * @return this
     */
    public FindObjectsFilter setDateOperand2(String operand2) {
        // Same null-to-empty rule as setDateOperand1, for the second date operand.
        if (operand2 == null) {
            operand2 = "";
        }
        
        setParameter("displayOperand2", operand2);
        return this;
    }
    
    /**
     * Set first operand for this filter
     *
     * @param operand1 operand value
     * @return this
     */
    public FindObjectsFilter setOperand1(String operand1) {
        // A null operand is stored as an empty string, so every filter built through this setter
        // sends an "operand1" value.
        if (operand1 == null) {
            operand1 = "";
        }
        
        setParameter("operand1", operand1);
        return this;
    }
    
    /**
     * Set 2nd operand for this filter
     *
     * @param operand2 operand value
     * @return this
     */
    public FindObjectsFilter setOperand2(String operand2) {
        // Same null-to-empty rule as setOperand1. BetweenFilter relies on it when one of its
        // bounds is null.
        if (operand2 == null) {
            operand2 = "";
        }
        
        setParameter("operand2", operand2);
        return this;
    }
    
    /**
     * Set search logical operator
     *
     * @param operator instance of the filter operator
     * @return this
     */
    public FindObjectsFilter setOperator(Operator operator) {
        // The operator is sent by its enum constant name, for example Operator.greaterOrEqual
        // becomes "greaterOrEqual". A null operator throws NullPointerException here.
        setParameter("operator", operator.name());
        return this;
    }
    
    /**
     * Set property name to filter by
     *
     * @param propertyName name of the property or an xmlAttribute
     * @return this
     */
    public FindObjectsFilter setPropertyName(String propertyName) {
        // Unlike the operand setters, this stores the name as given without replacing null. The
        // "name@xmlAttribute" form from the class comment passes through unchanged.
        setParameter("propertyName", propertyName);
        return this;
    }
    
    /**
     * Constructs "and" filter using multiple sub filters
     */
    public static class AndFilter extends FindObjectsFilter {
        
        /**
         * The operator is fixed to "and" before the sub-filters are appended. The number of
         * sub-filters is not checked here, although the operator table above lists at least two.
         */
        public AndFilter(FindObjectsFilter... filters) {
            this.setOperator(FindObjectsFilter.Operator.and);
            this.addFilter(filters);
        }
    }
    
    /**
     * Filter that checks if the given value is between operand1 and operand2
     */
    public static class BetweenFilter extends FindObjectsFilter {
        
        /**
         * Both bounds are inclusive, so the property must be >= operand1 and <= operand2. A null
         * bound is sent as an empty string.
         */
        public BetweenFilter(String propertyName, String operand1, String operand2) {
            this.setOperator(FindObjectsFilter.Operator.between);
            this.setPropertyName(propertyName);
            this.setOperand1(operand1);
            this.setOperand2(operand2);
        }
    }
    
    /**
     * Filter that checks if the given property contains the specified operand
     */
    public static class ContainsFilter extends FindObjectsFilter {
        
        /**
         * "contains" applies only to string properties, according to the operator table.
         */
        public ContainsFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.contains);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that checks if the given property equals to the specified operand
     */
    public static class EqualsFilter extends FindObjectsFilter {
        
        public EqualsFilter(@NonNls String propertyName, @NonNls String operand) {
            this.setOperator(Operator.equals);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that checks if the given property is greater or equal to the specified operand
     */
    public static class GreaterOrEqualFilter extends FindObjectsFilter {
        
        public GreaterOrEqualFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.greaterOrEqual);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that checks if the given property is greater than the specified operand
     */
    public static class GreaterThanFilter extends FindObjectsFilter {
        
        public GreaterThanFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.greaterThan);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that checks if the given property is not null
     */
    public static class IsNotNullFilter extends FindObjectsFilter {
        
        public IsNotNullFilter(String propertyName) {
            this.setOperator(FindObjectsFilter.Operator.isNotNull);
            this.setPropertyName(propertyName);
        }
    }
    
    /**
     * Filter that checks if the given property is null
     */
    public static class IsNullFilter extends FindObjectsFilter {
        
        public IsNullFilter(String propertyName) {
            this.setOperator(FindObjectsFilter.Operator.isNull);
            this.setPropertyName(propertyName);
        }
    }
    
    /**
     * Filter that checks if the given property is less or equal to the specified operand
     */
    public static class LessOrEqualFilter extends FindObjectsFilter {
        
        public LessOrEqualFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.lessOrEqual);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that checks if the given property is less than the specified operand
     */
    public static class LessThanFilter extends FindObjectsFilter {
        
        public LessThanFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.lessThan);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that checks if the given property is like the specified operand
     */
    public static class LikeFilter extends FindObjectsFilter {
        
        /**
         * The operand may use * or % wildcards, as described in the operator table.
         */
        public LikeFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.like);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that checks if the given property is not equals to the specified operand
     */
    public static class NotEqualFilter extends FindObjectsFilter {
        
        public NotEqualFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.notEqual);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * Filter that negates the specified filter
     */
    public static class NotFilter extends FindObjectsFilter {
        
        /**
         * Exactly one sub-filter is added, which matches the single operand that "not" takes.
         */
        public NotFilter(FindObjectsFilter filter) {
            this.setOperator(FindObjectsFilter.Operator.not);
            this.addFilter(filter);
        }
    }
    
    /**
     * Filter that checks if the given property is not like the specified operand
     */
    public static class NotLikeFilter extends FindObjectsFilter {
        
        /**
         * The operand may use * or % wildcards, like LikeFilter.
         */
        public NotLikeFilter(String propertyName, String operand) {
            this.setOperator(FindObjectsFilter.Operator.notLike);
            this.setPropertyName(propertyName);
            this.setOperand1(operand);
        }
    }
    
    /**
     * The filter that logically joins multiple other filters with "or"
     */
    public static class OrFilter extends FindObjectsFilter {
        
        /**
         * Same shape as AndFilter. The sub-filter count is not checked here.
         */
        public OrFilter(FindObjectsFilter... filters) {
            this.setOperator(FindObjectsFilter.Operator.or);
            this.addFilter(filters);
        }
    }
}
