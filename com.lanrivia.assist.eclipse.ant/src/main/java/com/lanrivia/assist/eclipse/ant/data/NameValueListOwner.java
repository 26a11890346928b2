package com.lanrivia.assist.eclipse.ant.data;

/**
 * Told of changes by a NameValueList after each setValue or remove, but only while set as that
 * list's owner.
 */
public interface NameValueListOwner
{
//------------------------------------------------------------------------------
//
//  Abstract methods
//
//------------------------------------------------------------------------------
   
   public void modified();
}
