/*
 * Empty abstract base class that PayEntry extends.
 */
package com.evdavan.pay;

public abstract class BasePay {

}
