package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Sets a named value in an XML file.
 */
public class SetXMLAntTask extends XMLAntTask
{
    // constants
    private static final String ADD        = "add";
    private static final String MODIFY     = "modify";
    private static final String REMOVE     = "remove";
    private static final String[] OPERATIONS = 
        {
            ADD,
            MODIFY,
            REMOVE
        };

    // attributes
    private String _name;
    private String _value;
    private String _operation;

    /**
     * Sets the value associated with the name attribute of the Ant task.
     * 
     * @param name The name value.
     */
    public void setName(String name)
    {
        _name = name;
    }

    /**
     * Sets the value associated with the value attribute of the Ant task.
     * 
     * @param value The value.
     */
    public void setValue(String value)
    {
        _value = value;
    }

    /**
     * Sets the operation to perform.
     * 
     * @param op The operation; must be one of "add", "modify", or
     *        "remove".
     */
    public void setOperation(String op)
    {
        // ensure it's actually defined
        for (int i = 0; i < OPERATIONS.length; i++)
        {
            String eachOp = OPERATIONS[i];
            if (eachOp.equals(op))
            {
                _operation = eachOp;
                return;
            }
        }
        throw new BuildException("invalid operation specified");
    }

    /**
     * Logs the current operation.
     */
    protected void logOperation()
    {
        logOperation(getFile());
        log(getTaskName(), Project.MSG_VERBOSE);
        logAttribute("file", getFile());
        logAttribute("name", _name);
        logAttribute("value", _value);
        logAttribute("operation", _operation);
    }

    /**
     * Validates the Ant task configuration.
     * 
     * @throws BuildException if the Ant task configuration is invalid.
     */
    protected void validateOperation()
        throws BuildException
    {
        if (_name == null || _name.length() == 0) 
            throw new BuildException("name not specified"); 

        if (_value == null)
        {
            if (_operation != null && _operation != REMOVE)
                throw new BuildException("value not specified");
        }
        else 
        {
            if (_operation == REMOVE)
                throw new BuildException("value should not be specified with operation=\"remove\"");
        }
    }

    /**
     * Executes the operation.
     * 
     * @throws BuildException if the operation fails.
     */
    protected void executeOperation()
        throws BuildException
    {
        XMLDocument doc = readFile();
        XMLElement elem = doc.getPrimaryElement();
        if (elem == null)
            throw new BuildException("primary element not found");

        String oldValue = elem.getValue(_name);

        // check for validity
        if (_operation != null)
        {
            if (_operation == ADD && oldValue != null)
                throw new BuildException("name " + _name + " already exists");
            if ((_operation == MODIFY || _operation == REMOVE) && oldValue == null)
                throw new BuildException("name " +_name+ " does not exist");
        }

        // quit if we don't need to do anything
        if (oldValue == null ? 
            _value == null :
            oldValue.equals(_value))
        {
            return;
        }

        // otherwise, modify the XML document
        elem.setValue(_name, _value);
        writeFile(doc);
    }
}
