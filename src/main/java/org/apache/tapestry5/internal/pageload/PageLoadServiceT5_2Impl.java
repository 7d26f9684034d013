/*
 * Empty class with no members that implements no interface.
 */
package org.apache.tapestry5.internal.pageload;

public class PageLoadServiceT5_2Impl {
}
