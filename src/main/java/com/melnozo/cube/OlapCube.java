/*
 * Builds an in-memory OLAP cube from a fact-table cursor and per-dimension cursors, with storage
 * and indexing done by a CubeBuilder. Callers set dimensions, measures, name and flags through the
 * accessors, then call setActive(true) or Build(). Build registers dimensions and measures on the
 * builder, loads keys for dimensions with their own cursors, then streams fact rows into AddCell
 * in packets of PACKET_SIZE and finishes the cube. A RecordEventListener is asked before
 * activation, build, save and load, and a false answer stops that step. load replaces the builder
 * and copies its stored settings back here; save and clear call the current builder, so Build or
 * load must have created one first.
 */
package com.melnozo.cube;

import com.garlevik.Variant;
import com.pribebex.engine.RecordCursor;
import com.melnozo.cube2.CubeBuilder;
import com.elriLix.events.CubeStore;
import com.elriLix.events.RecordEventListener;

import java.util.Calendar;
import java.util.Map;

public class OlapCube {
	/**
	 * Number of fact rows buffered before each AddCell call; it also sizes the key and value
	 * buffers in Build.
	 */
	public final int PACKET_SIZE = 256;

	private boolean busy;
	private CubeFieldList dimensions;
	private FieldList measures;
	private String cubeName;
	private boolean active;
	private CubeBuilder cube;
	private RecordEventListener listener = new RecordEventListener();
	/**
	 * The constructor overwrites this with 2; Build copies it to a new builder, and load reads it
	 * back from the file.
	 */
	private int optimizeLevel = 0;

	private RecordCursor factTableDataSet;
	/**
	 * When false, Build returns false at once without touching the builder; deactivation and load
	 * set it back to true.
	 */
	private boolean canUpgrade;
	private boolean extendedMode;
	private boolean alwaysSaveCounts;
	private boolean excludeZeros;
	private CubeStore olapDatabase = null;
	/**
	 * Passed to checkDimsItemKeys after each separately sourced dimension has been loaded.
	 */
	private boolean calcuRoot = false;

	public OlapCube() {
		super();
		busy = false;
		extendedMode = false;
		dimensions = new CubeFieldList(this);
		measures = new FieldList();
		optimizeLevel = 2;
		excludeZeros = false;
		canUpgrade = true;
		alwaysSaveCounts = true;
	}

	/**
	 * Only builders created after this call get the new store, since createCube hands it over at
	 * creation time.
	 */
	public void setOlapDatabase(CubeStore value) {
		olapDatabase = value;
	}

	/**
	 * Replaces any existing builder; Build calls this only when none exists, load calls it every
	 * time.
	 */
	private CubeBuilder createCube() {
		cube = new CubeBuilder();
		cube.setOlapDatabase(olapDatabase);
		return cube;
	}

	public CubeFieldList getDimensions() {
		return dimensions;
	}

	public void setDimensions(CubeFieldList value) {
		dimensions = value;
	}

	public FieldList getMeasures() {
		return measures;
	}

	public void setMeasures(FieldList value) {
		measures = value;
	}

	public String getCubeName() {
		return cubeName;
	}

	public void setCubeName(String value) {
		cubeName = value;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Activation needs a fact cursor, listener approval, at least one measure and one dimension,
	 * then runs Build, which sets active when it finishes. Deactivation drops the builder and
	 * re-enables upgrades. Setting the current value again does nothing.
	 */
	public void setActive(boolean value) throws Exception {
		if (busy)
			return;
		if (active == value)
			return;
		// This check runs before the listener is asked, so it throws even when the listener would
		// have refused.
		if (factTableDataSet == null && value)
			throw new Exception("Data is Empty");
		if (value) {
			if (!listener.OnActivate(this))
				return;
			if (measures.size() == 0)
				throw new Exception("Measures is Empty");
			if (dimensions.size() == 0)
				throw new Exception("Dimensions is Empty");
			Build();
		} else {
			// Deactivation goes through the same OnActivate hook; a false return leaves the cube
			// active with its builder.
			if (!listener.OnActivate(this))
				return;
			cube = null;
			active = false;
			canUpgrade = true;
		}
		busy = false;
	}

	/**
	 * Reads every row, from First to Eof, of each enabled dimension whose cursor is not the fact
	 * cursor; dimensions sourced from the fact table get their items row by row in Build instead.
	 * dimIndex counts only enabled dimensions, matching the order in which Build registered them
	 * with AddDimension.
	 */
	private void loadDimensionKeys() throws Exception {
		int dimIndex = -1;
		CubeField field = null;
		RecordCursor cursor = null;
		for (int i = 0; i < dimensions.size(); i++) {
			field = dimensions.getItem(i);
			if (field.isEnabled()) {
				dimIndex++;
				cursor = field.getDataSet();
				if (cursor != factTableDataSet) {
					if (cursor == null)
						new Exception(field.getFieldName() + " dataSet is NULL!");
					cursor.First();
					// lookupValue is one Variant reused for every row, and only its string form is
					// passed on; the other values get a new Variant per row.
					Variant lookupValue = new Variant();
					Variant keyValue = null;
					Variant parentValue = null;
					Variant sonValue = null;
					Variant indexKeyValue = null;

					while (!cursor.Eof()) {
						keyValue = new Variant();
						if (field.getKeyField() != null && field.getKeyField().length() > 0) {
							cursor.FieldValue(field.getKeyField(), keyValue);
						} else
							keyValue.setIsNull();
						if (field.getLookupField() != null && field.getLookupField().length() > 0) {
							cursor.FieldValue(field.getLookupField(), lookupValue);
						} else
							lookupValue.setIsNull();
						parentValue = new Variant();
						if (field.getParentField() != null && field.getParentField().length() > 0) {
							cursor.FieldValue(field.getParentField(), parentValue);
						} else
							parentValue.setIsNull();

						sonValue = new Variant();
						if (field.getSonField() != null && field.getSonField().length() > 0) {
							cursor.FieldValue(field.getSonField(), sonValue);
						} else
							sonValue.setIsNull();
						// Stays null when no index key field is set, instead of a null-valued
						// Variant like the other optional fields.
						indexKeyValue = null;
						if (field.getIndexKeyField() != null && field.getIndexKeyField().length() > 0) {
							indexKeyValue = new Variant();
							cursor.FieldValue(field.getIndexKeyField(), indexKeyValue);
						}

						cube.ParserCodeValue(dimIndex, keyValue, parentValue, sonValue);
						cube.AddDimensionItem(dimIndex, lookupValue.toString(), keyValue, parentValue, sonValue,
								indexKeyValue, "");
						cursor.Next();
					}
					// Runs once per dimension, after all of its rows have been added.
					cube.checkDimsItemKeys(dimIndex, calcuRoot);
				}
			}
		}
	}

	// 获取实际用于匹配字段的名字（去掉名字中的 .MAX_ 后缀）
	private String stripMaxSuffix(String name) {
		if (name == null)
			return name;
		// Everything from the first ".MAX_" on is dropped, so "Amount.MAX_X" gives "Amount"; names
		// without it come back unchanged.
		int pos = name.indexOf(".MAX_");
		return pos >= 0 ? name.substring(0, pos) : name;
	}

	/**
	 * Returns true only after the cube is finished; returns false with no change when upgrades are
	 * off or the listener refuses.
	 */
	public boolean Build() throws Exception {
		boolean result = false;
		if (!canUpgrade)
			return result;
		if (!listener.OnBeforeBuild(this))
			return result;

		// Settings are copied only into a new builder; an existing one, such as from load, keeps
		// its own.
		if (cube == null) {
			createCube();
			cube.setName(cubeName);
			cube.setOptimizeLevel(optimizeLevel);
			cube.setExtendedMode(extendedMode);
			cube.setAlwaysSaveCounts(alwaysSaveCounts);
			cube.setExcludeZeros(excludeZeros);
		}
		// A builder that already holds data starts building before the dimensions are added; an
		// empty one starts only after the keys are loaded below.
		if (cube.getCubeLength() > 0)
			cube.startBuildingCube();

		// With getRealCount() of 3 there are 256 * 4 = 1024 key slots; row r of a packet uses
		// slots 3r to 3r+2.
		Variant[] keyBuffer = new Variant[PACKET_SIZE * (dimensions.getRealCount() + 1)];
		for (int i = 0; i < keyBuffer.length; i++)
			keyBuffer[i] = new Variant();
		double[] values = new double[PACKET_SIZE * (measures.getRealCount() + 1)];

		int dimIndex = -1;
		for (int i = 0; i < dimensions.size(); i++) {
			if (dimensions.getItem(i).isEnabled()) {
				dimIndex++;
				// An enabled dimension with no data set stops the build, naming its alias.
				if (dimensions.getItem(i).getDataSet() == null)
					throw new Exception("没有为维设置数据源，维：" + dimensions.getItem(i).getAliasName());
				cube.AddDimension(dimensions.getItem(i).getAliasName(), dimensions.getItem(i).getFieldName(),
						dimensions.getItem(i).getSorting(), dimensions.getItem(i).getNullName(),
						dimensions.getItem(i).getUnknownName(), dimensions.getItem(i).getParentField(),
						dimensions.getItem(i).getDescriptionField(), dimensions.getItem(i).getDisplayName(),
						dimensions.getItem(i).getForecasting().isEnabled(),
						dimensions.getItem(i).getForecasting().getMethod(),
						dimensions.getItem(i).getForecasting().getPrecedingName(),
						dimensions.getItem(i).getForecasting().getConsequentName(),
						dimensions.getItem(i).getEmptyItems(), dimensions.getItem(i).getKeyField(),
						dimensions.getItem(i).getSonField(), dimensions.getItem(i).getParentRule(),
						dimensions.getItem(i).getIndexKeyField());
			}
		}
		// All measures are registered with no enabled check, unlike dimensions.
		for (int i = 0; i < measures.size(); i++) {
			cube.AddMeasure(measures.getItem(i).getAliasName(), measures.getItem(i).getFieldName(),
					measures.getItem(i).getDisplayName(), measures.getItem(i).getCalcType(),
					measures.getItem(i).getFormatString());
		}
		loadDimensionKeys();
		
		if (cube.getCubeLength() == 0)
			cube.startBuildingCube();

		int recordCount = 0;
		int dimsCount = dimensions.getRealCount();
		int measuresCount = measures.getRealCount();
		int kPos = 0;
		int vPos = 0;
		String text = null;
		while (!factTableDataSet.Eof()) {
			// Offsets of this row inside the current packet; they restart at 0 once recordCount is
			// reset after a flush.
			kPos = recordCount * dimsCount;
			vPos = recordCount * measuresCount;
			dimIndex = 0;
			for (int i = 0; i < dimensions.size(); i++) {
				CubeField field = dimensions.getItem(i);
				if (field.isEnabled()) {
					Variant currentFv = keyBuffer[dimIndex + kPos];
					// Cleared first because the slot still holds the value from the previous
					// packet.
					currentFv.setIsNull();
					factTableDataSet.FieldValue(field.getFieldName(), currentFv);
					if (!currentFv.isNULL() && !(currentFv.isEmpty())) {
						Calendar cdr = Calendar.getInstance();
						// A non-zero wrap mode replaces the date with one calendar part;
						// Calendar.MONTH counts from 0, hence the +1. A May date gives monOfYear
						// 5, which mode 2 turns into quarter 2. Null or empty values skip this and
						// keep their raw value.
						if (field.getWrapTo() != 0) {
							cdr.setTime(currentFv.dateValue());
							int year = cdr.get(Calendar.YEAR);
							int monOfYear = cdr.get(Calendar.MONTH) + 1;
							int dayOfMonth = cdr.get(Calendar.DATE);
							int dayOfWeek = cdr.get(Calendar.DAY_OF_WEEK);
							// 1 year, 2 quarter, 3 month, 4 day of week, 5 day of month
							switch (field.getWrapTo()) {
							case 1:
								currentFv.setIntValue(year);
								break;
							case 2:
								switch (monOfYear) {
								case 1:
								case 2:
								case 3:
									currentFv.setIntValue(1);
									break;
								case 4:
								case 5:
								case 6:
									currentFv.setIntValue(2);
									break;
								case 7:
								case 8:
								case 9:
									currentFv.setIntValue(3);
									break;
								case 10:
								case 11:
								case 12:
									currentFv.setIntValue(4);
									break;
								}
								break;
							case 3:
								currentFv.setIntValue(monOfYear);
								break;
							case 4:
								// Calendar counts Sunday as 1 through Saturday as 7.
								currentFv.setIntValue(dayOfWeek);
								break;
							case 5:
								currentFv.setIntValue(dayOfMonth);
							default:
								break;
							}
						}
					}
					// The label defaults to the key's text; a lookup column is read only for
					// fact-sourced dimensions, as the others got labels in loadDimensionKeys.
					text = currentFv.toString();
					if (field.getLookupField() != null && field.getLookupField().length() > 0) {
						if (field.getDataSet() == factTableDataSet)
							text = factTableDataSet.FieldValue(field.getLookupField());

					}
					Variant indexKeyValue = null;
					if (field.getIndexKeyField() != null && field.getIndexKeyField().length() > 0) {
						if (field.getDataSet() == factTableDataSet) {
							indexKeyValue = new Variant();
							factTableDataSet.FieldValue(field.getIndexKeyField(), indexKeyValue);
						}
					}

					// Items are added here for wrapped dimensions, whose values are derived per
					// row, and for fact-sourced ones, always with a null parent.
					if (field.getWrapTo() != 0 || field.getDataSet() == factTableDataSet) {
						Variant fvParent = new Variant();
						fvParent.setIsNull();
						cube.AddDimensionItem(dimIndex, text, currentFv, fvParent, null, indexKeyValue, "");
					}
					dimIndex++;
				}
			}
			Variant fv = new Variant();
			Variant linkFV = new Variant();
			for (int i = 0; i < measures.size(); i++) {
				FieldConfig field = measures.getItem(i);
			
				// Each measure starts at 0, so a column missing from the fact cursor contributes
				// 0.
				fv.setIntValue(0);
				String fldName = stripMaxSuffix(field.getFieldName());
				if (!factTableDataSet.checkField(fldName))
					fv.setIntValue(0);
				else {
					int dataType = factTableDataSet.FieldType(fldName);
					factTableDataSet.FieldValue(fldName, fv);
					switch (dataType) {
					// these field types count each record as 1
					case 0:
					case 1:
					case 5:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
						fv.setIntValue(1);
						break;
					// these field types keep their own value unless the link field does not match
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
					case 8:
					case 14:
					case 25:
					case 37:
						// A null value counts as 0. If the measure's LinkFiled column exists, the
						// value is kept only when that column equals LinkValue, else it becomes 0;
						// without that column the value is kept.
						if (fv.isNULL())
							fv.setIntValue(0);
						else {
							boolean ok = true;
							if (factTableDataSet.checkField(field.LinkFiled)) {
								factTableDataSet.FieldValue(field.LinkFiled, linkFV);
								ok = linkFV.compareTo(field.LinkValue) == 0;
							}
							if (!ok)
								fv.setIntValue(0);
						}
						break;
					}
				}
				// Stored as a double at this row's offset in the packet.
				values[i + vPos] = fv.doubeValue();
								
			}
			fv = null;
			recordCount++;
			// A full packet is flushed and the offsets restart, so the next rows overwrite the
			// buffers from the start.
			if (recordCount == PACKET_SIZE) {
				cube.AddCell(recordCount, keyBuffer, values);
				recordCount = 0;
			}
			factTableDataSet.Next();
			// The listener is called after the cursor moves, so it sees the next row's position.
			listener.OnNextRecord(factTableDataSet);
		}
		// Flushes the final partial packet; 600 rows give flushes of 256, 256 and then 88.
		if (recordCount > 0)
			cube.AddCell(recordCount, keyBuffer, values);
		keyBuffer = null;
		values = null;
		Variant cubeSize = new Variant();
		cube.finishBuildingCube(cubeSize);
		cubeSize = null;
		// Only a build that reaches its end marks the cube active and calls OnAfterBuild.
		active = true;
		listener.OnAfterBuild(this);
		result = true;
		return result;
	}

	/**
	 * Empties both lists and the builder, then drops the lists and the fact cursor; new lists must
	 * be set before the object is used again.
	 */
	public void clear() {
		measures.clear();
		dimensions.clear();
		cube.clear();
		factTableDataSet = null;
		measures = null;
		dimensions = null;
	}

	public void save(String fileName, Map maps) throws Exception {
		if (!listener.OnBeforeSave(this))
			return;
		cube.saveFile(fileName, maps);
		listener.OnAfterSave(this);
	}

	/**
	 * Loads a fresh builder from a file and copies its name and flags back here; excludeZeros goes
	 * the other way, from this object into the builder.
	 */
	public void load(String fileName) throws Exception {
		if (!listener.OnBeforeLoad(this))
			return;
		createCube();
		cube.loadFile(fileName);
		extendedMode = cube.isExtendedMode();
		alwaysSaveCounts = cube.isAlwaysSaveCounts();
		optimizeLevel = cube.getOptimizeLevel();
		canUpgrade = true;
		cubeName = cube.getName();
		cube.setExcludeZeros(excludeZeros);
		listener.OnAfterLoad(this);
	}

	public CubeBuilder getCube() {
		return cube;
	}

	/**
	 * Unlike clear, keeps the lists, the builder and the fact cursor, and only empties the lists.
	 */
	public void ClearItems() {
		dimensions.clear();
		measures.clear();
	}

	public void UpdateMaps(boolean force) {
	}

	public void SetOptimizeLevel(int value) {
		optimizeLevel = value;
	}

	public int getOptimizeLevel() {
		return optimizeLevel;
	}

	public RecordCursor getFactTableDataSet() {
		return factTableDataSet;
	}

	public void setFactTableDataSet(RecordCursor value) {
		factTableDataSet = value;
	}

	public boolean isCanUpgrade() {
		return canUpgrade;
	}

	public void setCanUpgrade(boolean value) {
		canUpgrade = value;
	}

	public boolean isExtendedMode() {
		return extendedMode;
	}

	public void setExtendedMode(boolean value) {
		extendedMode = value;
	}

	public boolean isAlwaysSaveCounts() {
		return alwaysSaveCounts;
	}

	public void setFAlwaysSaveCounts(boolean value) {
		alwaysSaveCounts = value;
	}

	public boolean isExcludeZeros() {
		return excludeZeros;
	}

	public void setExcludeZeros(boolean value) {
		excludeZeros = value;
	}

	public boolean isCalcuRoot() {
		return calcuRoot;
	}

	public void setCalcuRoot(boolean value) {
		this.calcuRoot = value;
	}

}
