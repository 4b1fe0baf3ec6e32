/*
 * Declares an empty class with no fields or methods.
 */
package com.prinetix.www.bean;

public class Expression {
}
