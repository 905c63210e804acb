/*
 * Contract: doMatcherNumber runs a match; getResult then returns its stored result.
 */
package com.obbefen.m54.strategy;

interface IStrategy {
    
    public boolean doMatcherNumber();
    
    public String getResult();
}
