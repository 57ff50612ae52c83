/*
 * Walks a jsoup node tree and builds plain text. Text nodes are appended as they are, and list
 * items start with a newline and " * ". br adds a newline, paragraphs and h1–h5 end with a blank
 * line, and links are followed by their absolute href in angle brackets. head and tail both feed
 * appendText, which drops repeated spaces and wraps lines past 800 characters.
 */
package com.velbevik.util;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

final class HtmlTextExtractor implements NodeVisitor
{
	final NoOpHolder	owner;
	private StringBuilder	buffer;
	/**
	 * Length of the current output line as appendText tracks it; it drives wrapping.
	 */
	private int		lineLength;
	HtmlTextExtractor (final NoOpHolder source)
	{
	    owner = source;
	    buffer = new StringBuilder ();
	    lineLength = 0;
	}
	@Override
	public final void head (final Node source, final int depth)
	{
	    final String name = source.nodeName ();
	    if (source instanceof TextNode)
	    {
		appendText (((TextNode) source).text ());
	    }
	    else if (name.equals ("li"))
	    {
		appendText ("\n * ");
	    }
	}
	@Override
	public final void tail (final Node source, final int depth)
	{
	    final String name = source.nodeName ();
	    if (name.equals ("br"))
	    {
		appendText ("\n");
	    }
	    else if (StringUtil.in (name, "p", "h1", "h2", "h3", "h4", "h5"))
	    {
		appendText ("\n\n");
	    }
	    else if (name.equals ("a"))
	    {
		appendText (String.format (" <%s>", source.absUrl ("href")));
	    }
	}
	// appends text to the string builder with a simple word wrap
	// method
	private void appendText (final String text)
	{
	    // A leading newline starts a new line, so the wrap counter restarts at zero.
	    if (text.startsWith ("\n"))
	    {
		lineLength = 0;
	    }
	    if (text.equals (" ")
		&& (buffer.length () == 0 || StringUtil.in (buffer.substring (buffer.length () - 1), " ", "\n")))
	    {
		return; // don't accumulate long runs of empty spaces
	    }
	    // Long text is split on whitespace, and each word, with a trailing space on all but the
	    // last, either joins the current line or starts a new one. At lineLength 790, "hello
	    // world" puts "hello " on the line (796) and "world" on a new line (length 5).
	    if (text.length () + lineLength > 800)
	    {
		final String[] lines = text.split ("\\s+");
		for (int i = 0; i < lines.length; i++)
		{
		    String line = lines[i];
		    if ((i == lines.length - 1) == false)
		    {
			line = line + " ";
		    }
		    if (line.length () + lineLength > 800)
		    {
			buffer.append ("\n").append (line);
			lineLength = line.length ();
		    }
		    else
		    {
			buffer.append (line);
			lineLength += line.length ();
		    }
		}
	    }
	    else
	    {
		buffer.append (text);
		lineLength += text.length ();
	    }
	}
	@Override
	public final String toString ()
	{
	    return buffer.toString ();
	}
}
