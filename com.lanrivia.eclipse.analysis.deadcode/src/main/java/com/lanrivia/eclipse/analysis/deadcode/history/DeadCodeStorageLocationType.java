package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodePlugin;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.Plugin;

/**
 * Represents a category that will hold all previously run
 * {@link DeadCodeResultSet}.
 * 
 * 
 */
public class DeadCodeStorageLocationType extends StorageLocationType {
    
    /**
     * The file extension (without the dot) used to save dead code result sets.
     */
    public static final String FILE_EXTENSION = "dcr";
    
    /**
     * Create a new instance of this class.
     */
    public DeadCodeStorageLocationType() {
        // Registers this type under the name "deadCode", with stored items ordered by date.
        super("deadCode", SORT_BY_DATE);
    }
    
    /**
     * Return the reference to the dead code plugin.
     * 
     * @return Dead code plugin.
     * @see StorageLocationType#getPlugin()
     */
    public Plugin getPlugin() {
        return DeadCodePlugin.getPlugin();
    }
    
    /**
     * See if the given object is a file representing a dead code result set or
     * a {@link DeadCodeResultSet} itself.
     * @param location
     *            The location that the result file or result set will be placed
     *            in.
     * @param data
     *            A {@link DeadCodeResultSet} or (.dcr) file representing a
     *            previously run dead code results.
     * @return The {@link StoredItem} representing the result file or set.
     * @see StorageLocationType#createItem(StorageLocation, Object)
     */
    public StoredItem createItem(final StorageLocation location, final Object data) {
        // Dispatch is by runtime type. Null, or any other type, yields null.
        if (data instanceof File) {
            return createItem(location, (File) data);
        }
        if (data instanceof DeadCodeResultSet) {
            return createItem(location, (DeadCodeResultSet) data);
        }
        return null;
    }
    
    /**
     * See if the given file is a dead code file (ends in the DCR extension).
     * 
     * @param location
     *            The location that the result file or set will be placed in.
     * @param file
     *            A (.dcr) file potentially representing some previously run
     *            dead code results.
     * @return The {@link StoredItem} representing the result file or set.
     */
    public StoredItem createItem(final StorageLocation location, final File file) {
        // Missing files and names without the ".dcr" suffix yield null. The suffix test is
        // case-sensitive, so "x.DCR" is rejected.
        if (!file.exists()) {
            return null;
        }
        
        final String fileName = file.getName();
        if (fileName.endsWith("." + FILE_EXTENSION)) {
            return new StoredDeadCodeResults(location, file);
        }
        return null;
    }
    
    /**
     * Create a {@link StoredItem} representing the given dead code data.
     * 
     * @param location
     *            The location that the result file or set will be placed in.
     * @param resultSet
     *            {@link DeadCodeResultSet} whose data will be placed in the
     *            stored item.
     * @return The {@link StoredItem} representing the result file or set.
     */
    private StoredItem createItem(final StorageLocation location,
            final DeadCodeResultSet resultSet) {
        // Build a name for this result set from its execution start time
        // written in hexadecimal
        final String fileName = (new StringBuffer())
        .append(Long.toString(resultSet.getExecutionStartTime().getTime(), 16))
        .append(".")
        .append(FILE_EXTENSION)
        .toString();
        
        // then create the result set
        DeadCodeResultSetExporter exporter = null;
        // The file name is the start time in hexadecimal; for example, 255 ms gives "ff.dcr". The
        // start time must be non-null. Two result sets started in the same millisecond map to the
        // same file, and the later export overwrites the earlier one.
        final File directory = location.getDirectory();
        // The result of mkdirs is not checked. A directory that cannot be created surfaces as an
        // IOException from FileWriter, which is logged below.
        directory.mkdirs();
        final File file = new File(directory, fileName);
        
        try {
            final FileWriter fileWriter = new FileWriter(file);
            exporter = new DeadCodeResultSetExporter(fileWriter);
            // export() closes fileWriter, so no separate close is needed on success.
            exporter.export(resultSet);
        } catch (final IOException exception) {
            // this just logs the exception
            Logger.log("Could not export dead code result set", exception);
        }
        
        // The item is returned even when export failed. It already holds the result set in memory,
        // so it does not need to read the file back.
        return new StoredDeadCodeResults(location, file, resultSet);
    }
}
