/*
 * Holds name-to-string entries in a HashMap and converts them to and from text lines of the form
 * name="value" or a bare name. decodeLine parses one line and stores it through setValue, which
 * checks the name with isValidName; encodeLines writes entries back in the same form. Each
 * setValue or remove calls modified, which forwards to the owner given to setOwner, if any.
 * Subclasses supply the list name, defaults, tag name and null-value rule.
 */
package com.lanrivia.assist.eclipse.ant.data;

import com.lanrivia.assist.eclipse.core.ant.data.CharDataList;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;

public abstract class NameValueList
   extends CharDataList
   implements ExportSetContext
{
//------------------------------------------------------------------------------
//
//  Abstract methods
//
//------------------------------------------------------------------------------

   public abstract String getListName();
   
   public abstract String getDefaultName();
   
   public abstract String getDefaultValue();
   
   public abstract boolean isNullValueAllowed();
   
//------------------------------------------------------------------------------
//
//  Interface methods
//
//------------------------------------------------------------------------------
   
   public Set getNames()
      { return(Collections.unmodifiableSet(_values.keySet())); }
   
   /**
    * Both views are unmodifiable wrappers over the live map, so later setValue or remove calls
    * show through them.
    */
   public Map getNameValueMap()
      { return(Collections.unmodifiableMap(_values)); }
   
   public boolean isDefined(String name)
      { return(_values.containsKey(name)); }

   public String getValue(String name)
   {
      // The name must already be defined; a name stored without a value returns null here.
      JLibUtils.checkParameter("name", isDefined(name));
      return((String)_values.get(name));
   }
   
   public void setValue(String name, String value)
   {
      // Only the name is checked; the value may be null, and an existing entry is replaced.
      JLibUtils.checkParameter("name", isValidName(name));
      _values.put(name, value);
      modified();
   }
   
   public void remove(String name)
   {
      JLibUtils.checkParameter("name", isDefined(name));
      _values.remove(name);
      modified();
   }
   
//------------------------------------------------------------------------------
//
//  Public methods
//
//------------------------------------------------------------------------------
   
   public void setOwner(NameValueListOwner owner) { _owner = owner; }
   
   public void modified()
      { if (_owner != null) _owner.modified(); }
   
//------------------------------------------------------------------------------
//
//  Overriden methods
//
//------------------------------------------------------------------------------
   
   protected void decodeLine(String line)
   {
      // Scans to the first '='. If there is none, equalsOffset ends at line.length() and the whole
      // line is the name.
      int equalsOffset = 0;
      while ((equalsOffset < line.length())
      && (line.charAt(equalsOffset) != '='))
      {
         ++equalsOffset;
      }
      
      // Text after the first '=' belongs to the value, so the value may itself contain '='.
      String name = line.substring(0, equalsOffset).trim();
      if (name.length() == 0)
         throw new BuildException("missing name in \"" + line + "\"");
      
      String value = null;
      // With no '=', the value stays null; "a=" gives an empty string.
      if (equalsOffset < line.length())
      {
         value = line.substring(equalsOffset + 1).trim();
         // Each end quote is stripped separately: '  x = "a b"  ' yields name x and value a b, and
         // a lone '"' yields an empty value.
         if ((value.length() > 0) && (value.charAt(0) == '\"'))
            value = value.substring(1);
         if ((value.length() > 0) && (value.charAt(value.length() - 1) == '\"'))
            value = value.substring(0, value.length() - 1);
      }
      
      // The name is checked by isValidName inside setValue, so names such as "a b" or "${x}" fail
      // there.
      setValue(name, value);
   }
   
   protected Collection encodeLines()
   {
      Collection lines = new ArrayList();
      Iterator iter = _values.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry entry = (Map.Entry)iter.next();
         // Entries that are not String keys with String or null values are logged via Logger and
         // left out of the output.
         if (entry.getKey() instanceof String)
         {
            if (entry.getValue() == null)
            {
               // A null value is written as the bare name, which decodeLine reads back as null.
               lines.add(entry.getKey());
            }
            else if (entry.getValue() instanceof String)
            {
               lines.add(entry.getKey() + "=\"" + entry.getValue() + "\"");
            }
            else
               Logger.log("invalid value for '" + entry.getKey() + "'",
                  entry.getValue());
         }
         else
            Logger.log("invalid key in NameValueList", entry.getKey());
      }
      
      return(lines);
   }
   
//------------------------------------------------------------------------------
//
//  Class methods
//
//------------------------------------------------------------------------------
   
   public static NameValueList newEmbeddedList()
   {
      // Anonymous subclass whose naming methods throw UnsupportedOperationException. Its modified
      // is a no-op, so setValue and remove notify no owner even after setOwner.
      return(new NameValueList()
      {
      	public String getTagName() { throw new UnsupportedOperationException(); }
      	
      	public String getListName() { throw new UnsupportedOperationException(); }
         
         public String getDefaultName() { throw new UnsupportedOperationException(); }

         public String getDefaultValue() { throw new UnsupportedOperationException(); }

         public boolean isNullValueAllowed() { return(true); }

         public void modified() {}
      });
   }
   
   public static boolean isValidName(String name)
   {
      if ((name == null) || (name.length() == 0))
         return(false);
      
      for (int offset = 0; offset < name.length(); ++offset)
      {
         if (!isValidNameChar(name.charAt(offset)))
            return(false);
      }
      
      return(true);
   }
   
   /**
    * Refuses '$', '=', '<', '>', braces, slashes, quotes and any whitespace. Other characters such
    * as '.' or '-' pass, so "my.prop" is valid.
    */
   public static boolean isValidNameChar(char ch)
   {
      switch (ch)
      {
         case '$':
         case '=':
         case '<':
         case '>':
         case '{':
         case '}':
         case '/':
         case '\\':
         case '\'':
         case '\"':
            return(false);
            
         default:
            return(!Character.isWhitespace(ch));
      }
   }
   
//------------------------------------------------------------------------------
//
//  Private attributes
//
//------------------------------------------------------------------------------

   private final Map _values = new HashMap();
   private NameValueListOwner _owner;
}
