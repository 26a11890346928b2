package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageException;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents an {@link StoredItem} for a specific {@link DeadCodeAnalysis}
 * execution.
 * 
 * 
 */
public class StoredDeadCodeResults extends StoredItem {
    /**
     * Create a new StoredDeadCodeResults given the parameters.
     * 
     * @param location
     *            Location that will hold the {@link DeadCodeResultSet}.
     * @param file
     *            File representing a {@link DeadCodeResultSet}.
     */
    public StoredDeadCodeResults(final StorageLocation location, final File file) {
        // Only the file is known here, so the result set must be imported from it when first
        // needed.
        super(location, file);
    }
    
    /**
     * This is protected-scoped to avoid having to load an existing
     * {@link DeadCodeResultSet}.
     * 
     * @param location
     *            Location that will hold the {@link DeadCodeResultSet}.
     * @param file
     *            File representing a {@link DeadCodeResultSet}.
     * @param data
     *            The {@link DeadCodeResultSet} associated with the stored item.
     */
    protected StoredDeadCodeResults(final StorageLocation location,
            final File file,
            final Object data) {
        // Supplying the result set up front spares reading back a file that was just written.
        super(location, file, data);
    }
    
    /**
     * If this item already holds a {@link DeadCodeResultSet}, the name of this
     * item is its description. Otherwise a {@link DeadCodeResultSetImporter}
     * reads the name from the XML file corresponding to the
     * {@link DeadCodeResultSet}.
     * 
     * @return The name of this stored dead code results item.
     * @see StoredItem#computeName()
     */
    protected String computeName() {
        // When a result set is already held, its description is used and the file is not parsed.
        Object data = getDataOrNull();
        String name;
        if (data instanceof DeadCodeResultSet) {
            name = ((DeadCodeResultSet) data).getDescription();
        } else {
            try {
                final DeadCodeResultSetImporter importer = new DeadCodeResultSetImporter();
                // importResultSetName already turns IOException into a parenthesized message. This
                // catch covers runtime failures, such as a non-numeric startTime, and those yield
                // a null name.
                name = importer.importResultSetName(getFile());
            } catch (Exception e) {
                // any exception results in a null name
                return null;
            }
        }
        
        return name;
    }
    
    /**
     * Creating a copy involves copying the underlying file into the given
     * location, unless a file of the same name already exists there.
     * 
     * @param location
     *            Location that will hold the {@link DeadCodeResultSet}.
     * @return A stored item for the file in the new location.
     * @throws StorageException
     * @see StoredItem#createCopy(StorageLocation)
     */
    protected StoredItem createCopy(final StorageLocation location) throws StorageException {
        // The copy keeps the same file name in the target directory. An existing file of that name
        // is reused without comparing contents.
        final File newFile = new File(location.getDirectory(), getFile().getName());
        
        // we've got a valid copy already
        if (newFile.exists()) {
            return new StoredDeadCodeResults(location, newFile);
        }
        
        // simply copy the file
        try {
            FileUtilities.create(newFile);
            // The target file is created first, so copyFile writes into an existing file.
            FileUtilities.copyFile(getFile(), newFile);
            return new StoredDeadCodeResults(location, newFile);
        } catch (final Exception exception) {
            // Any failure while creating or copying is wrapped in StorageException, with both
            // paths in the message.
            throw new StorageException("Could not copy " + getFile().getAbsolutePath()
                + " to " + location, exception);
        }
    }
    
    /**
     * Create a new instance of {@link DeadCodeResultSet} whose data comes from
     * the stored XML file representing the dead code results of a dead code
     * analysis.
     * 
     * @return A newly created {@link DeadCodeResultSet}.
     * @see StoredItem#createData()
     */
    protected Object createData() {
        DeadCodeResultSet resultSet = null;
        
        try {
            final DeadCodeResultSetImporter importer = new DeadCodeResultSetImporter();
            // On any failure the exception is logged and null is returned instead of a result set.
            resultSet = importer.importResultSet(getFile());
        } catch (final Exception exception) {
            // this just logs the exception and returns a null result set
            Logger.log("Could not import dead code result set", exception);
        }
        
        return resultSet;
    }
    
    /**
     * Get the required items for this result set.
     * 
     * @return An empty list of stored items.
     * @see StoredItem#getRequiredItems()
     */
    public StoredItem[] getRequiredItems() {
        // A dead code result set depends on no other stored items.
        return EMPTY_ITEM_LIST;
    }
    
    /**
     * See if this {@link StoredItem} contains data of the specified type.
     * 
     * @param dataType
     *            The type of data that will be used.
     * @return true if this item can hold a {@link DeadCodeResultSet}.
     */
    public boolean hasDataOfType(final Class dataType) {
        // This is true for DeadCodeResultSet and its supertypes, for example Object.class. It is
        // false for any subclass of it.
        return dataType.isAssignableFrom(DeadCodeResultSet.class);
    }
    
    /**
     * Save the result set back out to the file associated with this stored
     * item.
     * 
     * @see StoredItem#saveData()
     */
    public void saveData() {
        FileWriter writer = null;
        
        // With no result set held there is nothing to write, and the existing file is left
        // unchanged.
        final DeadCodeResultSet resultSet = (DeadCodeResultSet) getDataOrNull();
        if (resultSet == null) {
            return;
        }
        
        try {
            // export the dead code results
            writer = new FileWriter(getFile());
            // export() closes the PrintWriter and the FileWriter beneath it. The close in finally
            // then repeats a close, which has no further effect on a closed stream.
            final DeadCodeResultSetExporter exporter = new DeadCodeResultSetExporter(
                    new PrintWriter(writer));
            exporter.export(resultSet);
        } catch (final Exception exception) {
            // just log an exception
            Logger.log("Could not save dead code result set", exception);
        } finally {
            // make sure we close the writer
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (final IOException exception) {
                // ignore failures while closing the writer
            }
        }
    }
}
