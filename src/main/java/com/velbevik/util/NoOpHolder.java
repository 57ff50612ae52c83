/*
 * Empty final class; HtmlTextExtractor takes one as its constructor argument.
 */
package com.velbevik.util;

public final class NoOpHolder
{
    
}
