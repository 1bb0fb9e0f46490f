/*
 * Exercises parts of an OLAP cube on their own: dimension key ownership and parent parsing,
 * copying a field's parent rule, loading a minimal cube file, reading strings from a stream that
 * returns few bytes, building create-table text and adding records while reading. Each test builds
 * its own objects; text and empty make the key values. The load test writes its cube file into a
 * temporary folder per test and sets the cube's private listener field by reflection.
 */
package com.elriLix.events;

import static org.junit.Assert.*;

import com.app.database3.DimensionKeyList;
import com.elriLix.export.CubeSourceMetaData;
import com.elriLix.export.DataField;
import com.elriLix.export.DataSourceEngine;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.garlevik.BinIOHelper;
import com.garlevik.Variant;
import com.melnozo.cube.CubeField;
import com.melnozo.cube.OlapCube;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The parts of an OLAP cube that work without a server: dimension keys, fields, files and the export metadata. */
public class CubePartsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A text Variant with type code 256, as the key values in these tests use.
	 */
	static Variant text(String s) {
		Variant v = new Variant();
		v.setValue(s);
		v.setType(256);
		return v;
	}

	/**
	 * A Variant marked empty, used for an empty key or an empty owner.
	 */
	static Variant empty() {
		Variant v = new Variant();
		v.setIsEmpty();
		return v;
	}

	@Test
	public void entryWithEmptyOwnerHasNoOwner() {
		// Key 0 is the empty entry, and b names an empty owner. After checkDimsKeys, b's owner id
		// is -1, so an empty owner does not point at the empty entry, and that entry stays unused.
		DimensionKeyList dim = new DimensionKeyList();
		dim.AddKey("(empty)", empty(), null, null, null, "");
		dim.AddKey("b", text("b"), empty(), null, null, "");
		dim.checkDimsKeys(true);
		assertEquals(-1, dim.getKeys(1).getOwnerID());
		// A key inserted later with InsertKey gets the same -1 owner id.
		dim.InsertKey(2, "c", text("c"), empty(), null, null, "");
		assertEquals(-1, dim.getKeys(2).getOwnerID());
		assertFalse(dim.getKeys(0).isUsed());
	}

	@Test
	public void parentOfSeparatedAndShortKeys() {
		DimensionKeyList dim = new DimensionKeyList();
		dim.setKeyField("code");
		dim.setOwnerField("parent");
		// With this rule, key 1.2.3 is cut to its parent 1.2; with the rule below, key 01020 is
		// cut to 01.
		dim.ParserParent("0;2;\\.");
		Variant key = text("1.2.3");
		dim.ParserValue(new Variant(), key, new Variant());
		assertEquals("1.2", key.toString());

		dim.ParserParent("0;1;2;2;2");
		key = text("01020");
		dim.ParserValue(new Variant(), key, new Variant());
		assertEquals("01", key.toString());
	}

	@Test
	public void assignedFieldTakesTheParentRule() {
		OlapCube cube = new OlapCube();
		CubeField from = cube.getDimensions().Add();
		from.setParentRule("0;2;\\.");
		CubeField to = cube.getDimensions().Add();
		// Assign copies the parent rule along with the field.
		to.Assign(from);
		assertEquals("0;2;\\.", to.getParentRule());
	}

	@Test
	public void loadTellsListenersItHasEnded() throws Exception {
		File file = dir.newFile("empty.cub");
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// The header is written with the same BinIOHelper calls that load uses to read it
			// back.
			BinIOHelper.writeString(out, "empty");
			BinIOHelper.writeString(out, "13.0");
			for (int i = 0; i < 6; i++) // extended, counts, no dimensions, no measures, level, no cells
				BinIOHelper.writeInteger(out, 0);
		}
		StringBuilder events = new StringBuilder();
		OlapCube cube = new OlapCube();
		// The listener field is private, so reflection sets it; the anonymous listener records
		// each call in the order it is made.
		Field listener = OlapCube.class.getDeclaredField("listener");
		listener.setAccessible(true);
		listener.set(cube, new RecordEventListener() {
			public boolean OnBeforeLoad(OlapCube c) {
				events.append("before ");
				return true;
			}

			public void OnAfterLoad(OlapCube c) {
				events.append("after");
			}
		});
		cube.load(file.getPath());
		// Both hooks fire once, in order, even for a cube with no dimensions, measures or cells.
		assertEquals("before after", events.toString());
	}

	@Test
	public void stringIsReadWholeFromASlowStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String text = "a string longer than one read";
		BinIOHelper.writeString(out, text);
		BinIOHelper.writeInteger(out, 7);
		// Each read returns at most 3 bytes, so one read cannot fill the string; readString must
		// keep reading, and reading 7 next shows that it took exactly the string's bytes.
		FilterInputStream slow = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		assertEquals(text, BinIOHelper.readString(slow));
		assertEquals(7, BinIOHelper.readInteger(slow));
	}

	@Test
	public void everyFieldGetsAColumnType() throws Exception {
		// The proxy answers getName with src and null for every other method.
		DataSourceEngine engine = new DataSourceEngine((MaxRootDataSourceFace) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {MaxRootDataSourceFace.class}, (proxy, method, args) -> method.getName().equals("getName") ? "src" : null));
		engine.insertField(new DataField("flag", "boolean", -1, null));
		engine.insertField(new DataField("name", "String", 20, null));
		// A boolean field of width -1 still gets a type, WIDESTRING(100), and no line of the
		// output begins with a comma.
		String sql = new String(engine.getCreateTable(), StandardCharsets.UTF_8);
		assertFalse(sql, sql.contains("\n,"));
		assertTrue(sql, sql.contains("flag WIDESTRING(100),") && sql.contains("name WIDESTRING(20),"));
	}

	@Test
	public void recordAddedWhileReadingKeepsTheOthers() {
		CubeSourceMetaData meta = new CubeSourceMetaData();
		// The cursor sits on the second record when a third is added; there are then 3 records,
		// and after a rewind first is still the first.
		Object first = meta.newRecord();
		meta.newRecord();
		meta.firstRecord();
		meta.nextRecord();
		meta.newRecord();
		assertEquals(3, meta.records.size());
		meta.firstRecord();
		meta.nextRecord();
		assertSame(first, meta.getReccord());
	}
}
