/*
 * Base type whose subclasses fill their own fields from a reply string through parse.
 */
package com.cn.taldedex.entity;

public abstract class  ResponseParseBase {

    abstract public  boolean parse(String strRespond);
}
