package com.lanrivia.assist.eclipse.pattern.metadata;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
* Represents metadata saved as /*$CPS$ comments in a resource.

* <p>
* Metadata is indirectly stored in the underlying file's contents and needs
* to be synced with the file's contents using <code>updateFile(null)</code>.
**/

public class Metadata {
    protected IFile file;
    /**
     * Blocks in the order they appear in the file, followed by any added with addBlock; updateFile
     * writes them in this order.
     */
    protected ArrayList blockList;
    /**
     * True while the blocks match what was last read from or written to the file; any block change
     * clears it.
     */
    protected boolean isClean;

/**
 * Reads the file right away, so an instance reflects the file contents at creation time.
 */
protected Metadata(IFile file) {
    this.file = file;
    initializeBlockList();
}

/**
* Creates an instance representing the metadata saved in the given resource.
**/

public static Metadata getMetadata(IFile file) {
    // Each call builds a new instance and reads the file again; instances share no state.
    return new Metadata(file);
}

/**
* Returns the resource this metadata is associated with.
**/

public IFile getFile() { return file; }

/**
* Returns the list of metadata blocks in this file.
**/

public MetadataBlock[] getBlocks() {
    return (MetadataBlock[])blockList.toArray(new MetadataBlock[blockList.size()]);
}

/**
 * @param filter an object that tests each block when its in this metadata file.
 * @return the meta data blocks that pass the filter.
 */
public MetadataBlock[] getBlocks(MetadataBlockFilter filter) {
    int count = blockList.size();
    ArrayList subset = new ArrayList(count);
    for (int i=0; i<count; i++) {
        MetadataBlock block = (MetadataBlock)blockList.get(i);
        if (filter.passes(block)) {
            subset.add(block);
        }
    }
    return (MetadataBlock[])subset.toArray(new MetadataBlock[subset.size()]);
}

/**
 * Creates and adds an empty metadata block to the file.
 * <br>
 * Afterwards, {@link #updateFile(IProgressMonitor)} should be called to actually
 * write the metadata to it's file.
 * <br>
 * If the file is never updated, then the metadata block is never persisted.
 * 
 * @return the new metadata block.
 */
public MetadataBlock addBlock() {
    MetadataBlock block = new MetadataBlock(this);

    blockList.add(block);
    markDirty();

    return block;
}

/**
* Updates the metadata contained in the resource's contents with this metadata.
**/

public void updateFile(IProgressMonitor monitor) {
    // Copies every line outside a CPS block, then appends all blocks at the end, so blocks always
    // end up after the other text. Lines are rejoined with the platform line separator.
    InputStream in = null;
    StringWriter buffer = new StringWriter();
    PrintWriter bufferedOut = new PrintWriter(buffer);

    try {
        in = getFile().getContents();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();

        while (line != null) {
            if (line.startsWith("/*$CPS$")) {
                line = reader.readLine(); // at least one
                while ((line != null) && !line.equals(" */")) {
                    line = reader.readLine();
                }
            } else {
                bufferedOut.println(line);
                line = reader.readLine();
            }
        }
    } catch(CoreException e) {
        return;
    } catch(IOException e) {
        return;
    } finally {
        if (in != null) {
            try { in.close(); } catch(IOException e) {}
        }
    }

    writeOn(bufferedOut);

    InputStream contents = new ByteArrayInputStream(buffer.toString().getBytes());

    try {
        // Forces the write even if the resource is out of sync and keeps local history. The state
        // turns clean only if this succeeds.
        getFile().setContents(contents, true, true, monitor);
        markClean();
    } catch(CoreException e) {
    }
}

/**
* Writes the blocks of this metadata to the given writer.
**/

public void writeOn(PrintWriter out) {
    for (int index=0; index<blockList.size(); index++) {
        MetadataBlock block = (MetadataBlock)blockList.get(index);
        block.writeOn(out);
    }
}

protected void markClean() { isClean = true; }
protected void markDirty() { isClean = false; }

protected void initializeBlockList() {
    InputStream in = null;

    blockList = new ArrayList();

    try {
        in = getFile().getContents();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();

        while (line != null) {
            // This marker test must match the one in updateFile, or blocks would be parsed here
            // but their lines copied there as ordinary text.
            if (line.startsWith("/*$CPS$")) {
                MetadataBlock block = new MetadataBlock(this);
                blockList.add(block);
                line = reader.readLine(); // at least one
                while ((line != null) && !line.equals(" */")) {
                    addPair(line, block);
                    line = reader.readLine();
                }
            } else {
                line = reader.readLine();
            }
        }
    } catch(CoreException e) {
    } catch(IOException e) {
    } finally {
        // Runs after parsing because put() on each entry marks the metadata dirty. It also runs
        // when reading fails, keeping whatever blocks were read.
        markClean();
        if (in != null) {
            try { in.close(); } catch(IOException e) {}
        }
    }
}

protected void addPair(String line, MetadataBlock block) {
    String[] parts = StringUtilities.splitString(line, "=", true);

    // Only lines that split into exactly two parts become entries. Other lines inside a block are
    // skipped and are not written back by the next updateFile.
    if (parts.length == 2) {
        block.put(parts[0], parts[1]);
    }
}
}
