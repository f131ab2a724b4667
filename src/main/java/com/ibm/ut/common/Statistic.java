/*
 * Declares an empty class with no fields or methods.
 */
package com.ibm.ut.common;

public class Statistic {

}
