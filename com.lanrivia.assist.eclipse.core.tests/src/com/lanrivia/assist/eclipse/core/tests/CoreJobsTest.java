/*
 * Runs against the live workspace and core plug-in. A project named coreJobs is created if absent
 * and opened once before all tests, then deleted with its contents after them. Tests either write
 * into that project or into temp files. TextType and TextItem form a minimal storage type whose
 * items are plain text files. The storage test uses them to save an item through one
 * StorageManager and list it through another.
 */
package com.lanrivia.assist.eclipse.core.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanrivia.assist.eclipse.analysis.dbc.DBCParser;
import com.lanrivia.assist.eclipse.analysis.dbc.DBCTag;
import com.lanrivia.assist.eclipse.analysis.dbc.DBCTagSet;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileAttribute;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileParser;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileWriter;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyDefinition;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFile;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileComment;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileParser;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLReader;
import com.lanrivia.jlib.xml.XMLWriter;

/**
 * One test a job of the core plug-in, each through the plug-in's own classes.
 */
public class CoreJobsTest {

	/**
	 * Shared by every test; the storage, manifest and property tests write into it.
	 */
	private static IProject project;

	@BeforeClass
	public static void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("coreJobs");
		// Reusing an existing project lets a run start even if an earlier run left the project
		// behind.
		if (!project.exists())
			project.create(null);
		project.open(null);
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		// true forces the delete even if files in the project are out of sync with the file
		// system.
		project.delete(true, null);
	}

	/** The activator starts and prints the IDE and every product, under its plain name, as not licensed. */
	@Test
	public void productInfo() {
		assertNotNull(CodeProCorePlugin.getDefault());
		StringWriter text = new StringWriter();
		CodeProCorePlugin.printProductInfo(new PrintWriter(text, true));
		// The two leading spaces and the trailing "Not " are matched exactly, so a change to the
		// print layout fails this test.
		assertTrue(text.toString(), text.toString().contains("  Code Audit and Metrics - Not "));
	}

	/** DBC tags are parsed from a comment; a tag that does not parse is dropped, the others kept. */
	@Test
	public void dbcParserMakesTags() {
		DBCTagSet tags = new DBCParser().parseJavadoc(CodeProCorePlugin.getDefault().getJavaDocPreferences(),
			"/**\n * Sums.\n * @pre count > 0\n * @pre count >\n * @post $result != null\n */");
		DBCTag[] preconditions = tags.getPreconditions();
		assertEquals(1, preconditions.length);
		assertEquals("count > 0", preconditions[0].getCondition());
		assertNull(preconditions[0].getMessage());
		assertEquals("$result != null", tags.getPostconditions()[0].getCondition());
		// assertSame checks identity: a comment with no invariants yields the shared EMPTY_TAGS
		// array, not a new empty one.
		assertSame(DBCTag.EMPTY_TAGS, tags.getInvariants());
	}

	/** A tag named inside a line's text is skipped, and the same tag starting a later line is still found. */
	@Test
	public void dbcParserFindsTagAfterMentionInText() {
		DBCTagSet tags = new DBCParser().parseJavadoc(CodeProCorePlugin.getDefault().getJavaDocPreferences(),
			"/**\n * Checks the @pre tag below.\n * @pre count > 0\n */");
		assertEquals(1, tags.getPreconditions().length);
		assertEquals("count > 0", tags.getPreconditions()[0].getCondition());
	}

	/** A tag in parentheses gives its condition and its message each their own text; one that only starts and ends with a parenthesis is one condition. */
	@Test
	public void dbcParserReadsParenthesizedTags() {
		DBCTagSet tags = new DBCParser().parseJavadoc(CodeProCorePlugin.getDefault().getJavaDocPreferences(),
			"/**\n * @pre (a != null) || (b != null)\n * @pre (count > 0, \"count, if any\")\n * @post ($result > $pre(int, count), \"grows\")\n */");
		DBCTag[] preconditions = tags.getPreconditions();
		assertEquals(2, preconditions.length);
		assertEquals("(a != null) || (b != null)", preconditions[0].getCondition());
		assertNull(preconditions[0].getMessage());
		assertEquals("count > 0", preconditions[1].getCondition());
		assertEquals("\"count, if any\"", preconditions[1].getMessage());
		assertEquals("$result > $pre(int, count)", tags.getPostconditions()[0].getCondition());
		assertEquals("\"grows\"", tags.getPostconditions()[0].getMessage());
	}

	/** An item stored in a project location is found and read back by a new manager. */
	@Test
	public void storageManagerStoresAndReads() throws Exception {
		StorageLocation location = new StorageManager(new TextType()).fromDesignator("project:coreJobs");
		// The project location for coreJobs. Per TextType.createItem, "stored text" is saved as
		// stored_text.txt.
		location.createItem("stored text").saveData();
		StorageManager manager = new StorageManager(new TextType());
		StoredItem[] items = manager.getStorageFor(project).getItems();
		assertEquals(1, items.length);
		Object data = items[0].getData();
		assertEquals("stored text", data);
		// The manager returns the same item object it listed for that data, not a copy.
		assertSame(items[0], manager.getItemForData(data));
	}

	/** A manifest is parsed and written back; a long value is folded at 72 characters and reads back the same. */
	@Test
	public void manifestRoundTrip() throws Exception {
		String longValue = "org.eclipse.core.runtime, org.eclipse.core.resources, org.eclipse.jdt.core, org.eclipse.text";
		// The two-space line continues Require-Bundle: one space marks the continuation and the
		// other stays in the value, giving ", org.eclipse.jdt.core". The blank line starts the
		// section, whose attributes are Name then Sealed.
		String source = "Manifest-Version: 1.0\nRequire-Bundle: org.eclipse.core.runtime, org.eclipse.core.resources,\n  org.eclipse.jdt.core, org.eclipse.text\n\nName: a/b\nSealed: true\n";
		ManifestFile manifest = ManifestFileParser.parse(new StringReader(source), ManifestFileParser.START_SECTION_AT_BLANK);
		ManifestFileAttribute[] attributes = manifest.getAttributes();
		assertEquals(2, attributes.length);
		assertEquals("Require-Bundle", attributes[1].getName().getName());
		assertEquals(longValue, attributes[1].getValue().getUnfoldedValue());
		assertEquals("a/b", manifest.getSections()[0].getNameAttribute().getValue().getUnfoldedValue());

		StringWriter written = new StringWriter();
		ManifestFileWriter.write(manifest, new PrintWriter(written, true));
		// The split accepts both \n and \r\n endings. Here "Require-Bundle: " (16 chars) plus the
		// 92-char value makes 108 chars, so the writer must fold it into more than one line.
		String[] lines = written.toString().split("\r?\n");
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], lines[i].length() <= ManifestFileWriter.MAX_LINE_LENGTH);
		ManifestFile reread = ManifestFileParser.parse(new StringReader(written.toString()), ManifestFileParser.START_SECTION_AT_BLANK);
		assertEquals(attributes[1].getValue().getUnfoldedValue(), reread.getAttributes()[1].getValue().getUnfoldedValue());
		assertEquals("Sealed", reread.getSections()[0].getAttributes()[1].getName().getName());
	}

	/** A manifest that cannot be written to its file reports the failure. */
	@Test(expected = IOException.class)
	public void manifestWriteToAMissingFolderFails() throws Exception {
		ManifestFile manifest = ManifestFileParser.parse(new StringReader("Manifest-Version: 1.0\n"), ManifestFileParser.START_SECTION_AT_BLANK);
		// The project has no folder named missing, and nothing in this test creates one.
		ManifestFileWriter.write(manifest, project.getFile("missing/MANIFEST.MF"));
	}

	/** A properties file is parsed into comments and definitions, with escapes and continuations decoded. */
	@Test
	public void propertyFileParse() throws Exception {
		IFile file = project.getFile("messages.properties");
		String source = "# greeting\nhello\\ world = caf\\u00e9\\tbar\\\n    baz\nempty:\nbad=\\u00zz\n";
		// The source string is all ASCII (the Java literal holds backslash-u text), so ISO-8859-1
		// writes one byte per char.
		file.create(new ByteArrayInputStream(source.getBytes("ISO-8859-1")), true, null);
		List contents = PropertyFileParser.parse(file).getContents();
		assertEquals(4, contents.size());
		assertEquals("# greeting", ((PropertyFileComment) contents.get(0)).getComment());
		PropertyDefinition hello = (PropertyDefinition) contents.get(1);
		assertEquals("hello world", hello.getName().getDecodedName());
		assertEquals("caf\u00e9\tbarbaz", hello.getValue().getDecodedValue());
		assertEquals("", ((PropertyDefinition) contents.get(2)).getValue().getDecodedValue());
		assertEquals("\\u00zz", ((PropertyDefinition) contents.get(3)).getValue().getDecodedValue());
	}

	/** A jlib XML document is built, written to a file and read back. */
	@Test
	public void xmlWriteAndRead() throws Exception {
		// Null parent makes this the root element.
		XMLWriter writer = new XMLWriter(null, "tasks");
		XMLWriter child = writer.createChild("task");
		// Angle brackets, ampersand and quotes must round-trip, so the writer has to escape them
		// and the reader unescape them.
		child.setValue("name", "a <b> & \"c\"");
		child.setValue("count", 3);
		File file = File.createTempFile("tasks", ".xml");
		writer.saveToFile(file);
		XMLReader reader = XMLReader.from(file);
		assertEquals("tasks", reader.getTag());
		XMLReader task = reader.getChildNamed("task");
		assertEquals("a <b> & \"c\"", task.getValue("name"));
		// The 0 default would only be used if count were missing.
		assertEquals(3, task.getIntValue("count", 0));
		file.delete();
	}

	/** A UTF-8 file with text beyond ASCII is parsed as a jlib XML document, with no text added or changed. */
	@Test
	public void xmlDocumentFromUtf8File() throws Exception {
		File file = File.createTempFile("settings", ".xml");
		// é takes two bytes in UTF-8, so a reader that ignored the declared encoding would return
		// different text.
		Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings name=\"caf\u00e9\"/>\n".getBytes("UTF-8"));
		XMLDocument document = XMLDocument.fromFile(file);
		assertEquals("caf\u00e9", document.getPrimaryElement().getValue("name"));
		// A NUL anywhere in the decoded source would mean chars were added during decoding.
		assertEquals(-1, document.getSource().indexOf('\0'));
		file.delete();
	}

	/** A stored item kept as a text file named after its text. */
	static class TextType extends StorageLocationType {
		TextType() {
			super("text", StoredItem.SORT_BY_NAME);
		}

		public Plugin getPlugin() {
			return CodeProCorePlugin.getDefault();
		}

		public StoredItem createItem(StorageLocation location, Object data) {
			// The file name comes from the text with spaces replaced by underscores, so "stored
			// text" becomes stored_text.txt in the location directory.
			return new TextItem(location, new File(location.getDirectory(), data.toString().replace(' ', '_') + ".txt"), data);
		}

		public StoredItem createItem(StorageLocation location, File file) {
			// An item read back from a file starts with null data; createData fills it from the
			// file.
			return new TextItem(location, file, null);
		}
	}

	static class TextItem extends StoredItem {
		TextItem(StorageLocation location, File file, Object data) {
			super(location, file, data);
		}

		public boolean hasDataOfType(Class dataType) {
			// Only String data is recognised as this item's type.
			return dataType == String.class;
		}

		public void saveData() {
			try {
				// mkdirs makes the location directory on the first save.
				getFile().getParentFile().mkdirs();
				FileWriter writer = new FileWriter(getFile());
				writer.write((String) getData());
				writer.close();
			} catch (IOException e) {
				// saveData declares no checked exception, so an IOException is rethrown as
				// unchecked.
				throw new RuntimeException(e);
			}
		}

		public StoredItem[] getRequiredItems() {
			return EMPTY_ITEM_LIST;
		}

		protected Object createData() {
			try {
				// The buffer is sized by the file's byte length; count gives how many chars the
				// single read produced.
				char[] buffer = new char[(int) getFile().length()];
				FileReader reader = new FileReader(getFile());
				int count = reader.read(buffer);
				reader.close();
				return new String(buffer, 0, count);
			} catch (IOException e) {
				// A file that cannot be read gives null data instead of an exception.
				return null;
			}
		}

		protected String computeName() {
			// The name keeps the .txt extension.
			return getFile().getName();
		}

		protected StoredItem createCopy(StorageLocation destination) {
			// The copy keeps the file name under the destination directory and carries the current
			// data along.
			return new TextItem(destination, new File(destination.getDirectory(), getFile().getName()), getData());
		}
	}
}
