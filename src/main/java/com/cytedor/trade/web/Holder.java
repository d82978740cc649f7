/*
 * Declares an empty final class with no fields or methods.
 */
package com.cytedor.trade.web;

public final class Holder {
	
}
