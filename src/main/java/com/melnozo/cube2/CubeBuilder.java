/*
 * Collects dimension and measure definitions, turns batches of flat record arrays into cells, and
 * saves or reloads the whole cube in one binary file. Each cell holds one key ID per dimension
 * plus a sum and count for each field. Every AddDimension and AddMeasure must come before
 * startBuildingCube, because that call sizes the shared keyIds array and the CountAccumulator from
 * their counts. AddCell then fills both for each record and hands them to a CubeInserter, and
 * finishBuildingCube closes the insert and packs the dimensions. Each dimension reserves position
 * 0 for an unknown entry with an empty key and position 1 for a null entry, and key lookups fall
 * back to them. The CubeStore passed to setOlapDatabase is called directly to finish inserting and
 * to export cell data, so it must be set before building, saving or loading.
 */
package com.melnozo.cube2;

import com.garlevik.BinIOHelper;
import com.garlevik.DataTypes;
import com.garlevik.Variant;
import com.app.database2.CubeInserter;
import com.melnozo.meta.FieldMeta;
import com.melnozo.meta.CountAccumulator;
import com.app.database3.DimensionKeyList;
import com.app.database3.TreeNode;
import com.elriLix.events.CubeStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CubeBuilder {

	// 缺省的空角色名
	public final String DEF_NULL_NAME = "@@NULL@@";

	// 缺省的填充的未定义名称
	public final String DEF_UNASSIGNED_NAME = "@@UNKNOWN@@";

	// 缺省的前推键
	public final long FORECAST_PREV = -6;

	// 缺省的后推键
	public final long FORECAST_NEXT = -5;

	/**
	 * Written first by writeCube and restored first by readCube.
	 */
	private String name;

	// 优化等级
	private int optimizeLevel;

	// 是否是扩展模式
	private boolean extendedMode;

	// 是否保存计数器值
	private boolean alwaysSaveCounts;

	/**
	 * When true, setCellValues stores a zero measure value with count 0 instead of 1, so the zero
	 * adds nothing to that field's count.
	 */
	private boolean excludeZeros;

	// 数据立方尺寸
	private int cubeLength;

	// 维度描述
	private LinkedList dimensions = null; // List<DimensionKeyList>

	// 指标清单
	private LinkedList measures = null; // List<FieldMeta>

	// 字段列表
	private LinkedList fieldNames = null; // List<String>

	// 值累加器
	private CountAccumulator cells;

	// 数据写入器
	private CubeInserter store;

	/**
	 * One slot per dimension, sized in startBuildingCube or readCube; it is overwritten for each
	 * record and passed to store.add and countKeyRecords.
	 */
	private int[] keyIds;

	/**
	 * Raised once per record by AddCell; readCube sets it to the store's record count only when
	 * extendedMode is false.
	 */
	private int cellCount;

	/**
	 * Handed to every new CubeInserter and called directly by finishBuildingCube and writeCube.
	 */
	private CubeStore olapDatabase = null;

	/**
	 * Reset to 0 by finishBuildingCube; nothing else here changes it.
	 */
	public int CallCount = 0;

	/**
	 * The three definition lists are created only here; clear sets them to null.
	 */
	public CubeBuilder() {
		dimensions = new LinkedList();
		measures = new LinkedList();
		fieldNames = new LinkedList();
	}

	public void setOlapDatabase(CubeStore database) {
		this.olapDatabase = database;
	}

	public int getOptimizeLevel() {
		return optimizeLevel;
	}

	/**
	 * 设定优化参数
	 * 
	 * @param optimizeLevel
	 */
	public void setOptimizeLevel(int optimizeLevel) {
		// startBuildingCube resets this to 0, so a level set before building is replaced; whatever
		// value is in force is written by writeCube and restored by readCube.
		this.optimizeLevel = optimizeLevel;
	}

	public boolean isExcludeZeros() {
		return excludeZeros;
	}

	public void setExcludeZeros(boolean excludeZeros) {
		this.excludeZeros = excludeZeros;
	}

	public boolean isExtendedMode() {
		return extendedMode;
	}

	/**
	 * 设定扩展模式
	 * 
	 * @param extendedMode
	 */
	public void setExtendedMode(boolean extendedMode) {
		// Extended mode on its own makes needSaveCounts return true, and it is stored in the file
		// header.
		this.extendedMode = extendedMode;
	}

	public String getName() {
		return name;
	}

	/**
	 * 设定cube 名
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public boolean isAlwaysSaveCounts() {
		return alwaysSaveCounts;
	}

	public void setAlwaysSaveCounts(boolean alwaysSaveCounts) {
		this.alwaysSaveCounts = alwaysSaveCounts;
	}

	public int getCubeLength() {
		return cubeLength;
	}

	public void setCubeLength(int cubeLength) {
		// startBuildingCube creates a new store only while this is 0; a non-zero length keeps the
		// current store.
		this.cubeLength = cubeLength;
	}

	/**
	 * Linear, case-insensitive match on the alias name, returning the first match or -1; for
	 * example, "Region" finds an alias "REGION".
	 */
	private int findDimensionIndex(List dims, String dimName) {
		int result = -1;
		for (int i = 0; i < dims.size(); i++)
			if (((DimensionKeyList) dims.get(i)).getAliasName()
					.equalsIgnoreCase(dimName)) {
				result = i;
				break;
			}
		return result;
	}

	/**
	 * 把一个给定的关键字作为维度去存储
	 * 
	 * @param aliasName
	 *            别名
	 * @param fieldName
	 *            域名
	 * @param sortType
	 *            排序类型
	 * @param nullName
	 *            空值
	 * @param unknownName
	 *            未知
	 * @param ownerField
	 *            所属域
	 * @param description
	 *            描述
	 * @param displayName
	 *            显示名
	 * @param defaultsInvalid
	 *            有效缺省值
	 * @param ownerID
	 *            所属ID
	 * @param ownerValue
	 *            所属存储值
	 * @param ownerDisplay
	 *            所属显示值
	 * @param groupID
	 *            组ID
	 * @param keyField
	 *            键域
	 * @param sonField
	 *            从属域
	 * @param parserParent
	 *            解析的上级的值
	 * @param indexKeyField
	 *            索引键域
	 */
	public void AddDimension(String aliasName, String fieldName, int sortType,
			String nullName, String unknownName, String ownerField,
			String description, String displayName, boolean defaultsInvalid,
			int ownerID, String ownerValue, String ownerDisplay, int groupID,
			String keyField, String sonField, String parserParent,
			String indexKeyField) {

		// A new alias gets a DimensionKeyList and then its two reserved entries. For an alias that
		// already exists, no descriptive setting is changed; only the entries at positions 0 and 1
		// are restored or marked used.
		if (findDimensionIndex(dimensions, aliasName) < 0) {
			// a new dimension
			DimensionKeyList dim = new DimensionKeyList();

			dim.setAliasName(aliasName);
			dim.setFieldName(fieldName);
			dim.setSortBy(sortType);
			dim.setOwnerField(ownerField);
			dim.setDescription(description);
			dim.setNullName(nullName);
			dim.setUnknownName(unknownName);
			dim.setDisplayName(displayName);
			// The index is the list size before the add, so the first dimension gets 0, which is
			// also its slot in keyIds.
			dim.setIndex(dimensions.size());
			dim.setEmptyItems(groupID);
			dim.setKeyField(keyField);
			dim.setSonField(sonField);
			dim.ParserParent(parserParent);
			dim.setIndexKeyField(indexKeyField);

			dimensions.add(dim);

			// 描述缺省的未知编码
			Variant x_unknownKey = new Variant();
			x_unknownKey.setIsEmpty();
			Variant x_unknownExpr = new Variant();
			x_unknownExpr.setIsNull();
			// The dimension has fewer than two keys here, so AddDimensionItem appends without its
			// null/empty check; the unknown entry lands at position 0 and the null entry after it
			// at position 1.
			AddDimensionItem(dim.getIndex(), unknownName, x_unknownKey,
					x_unknownExpr, null, null, "");

			Variant x_nullKey = new Variant();
			x_nullKey.setIsNull();
			Variant x_nullExpr = new Variant(); // empty parameter
			x_nullExpr.setIsNull();

			AddDimensionItem(dim.getIndex(), nullName, x_nullKey, x_nullExpr,
					null, null, "");
		} else {
			DimensionKeyList dim = (DimensionKeyList) dimensions
					.get(findDimensionIndex(dimensions, aliasName));
			// With keys present, position 0 must hold an empty key and position 1 a null key. A
			// missing one is inserted with its DimValueID set to its position; one already present
			// is only marked used.
			if (dim.getCount() > 0) {
				// 确保位置0为未知编码，位置1为空编码
				if (!dim.getKeys(0).getKey().isEmpty()) {
					Variant x_unknownKey = new Variant();
					x_unknownKey.setIsEmpty();
					Variant x_unknownExpr = new Variant();
					x_unknownExpr.setIsNull();
					dim.InsertKey(0, unknownName, x_unknownKey, x_unknownExpr,
							null, null, "");
					dim.getKeys(0).setDimValueID(0);
				} else
					dim.getKeys(0).setUsed(true);

				if (!dim.getKeys(1).getKey().isNULL()) {
					Variant x_nullKey = new Variant();
					x_nullKey.setIsNull();
					Variant x_nullExpr = new Variant();
					x_nullExpr.setIsNull();
					dim.InsertKey(1, nullName, x_nullKey, x_nullExpr, null,
							null, "");
					dim.getKeys(1).setDimValueID(1);
				} else
					dim.getKeys(1).setUsed(true);
			} else {
				// No keys yet, so both reserved entries are appended in order, exactly as for a
				// new dimension.
				Variant x_unknownKey = new Variant();
				x_unknownKey.setIsEmpty();
				Variant x_unknownExpr = new Variant();
				x_unknownExpr.setIsNull();
				AddDimensionItem(dim.getIndex(), unknownName, x_unknownKey,
						x_unknownExpr, null, null, "");

				Variant x_nullKey = new Variant();
				x_nullKey.setIsNull();
				Variant x_nullExpr = new Variant();
				x_nullExpr.setIsNull();
				AddDimensionItem(dim.getIndex(), nullName, x_nullKey,
						x_nullExpr, null, null, "");
			}
		}
	}

	/**
	 * 在已有的指标中查找对应的名字
	 * 
	 * @param fields
	 * @param measureName
	 * @return
	 */
	private int findMeasureIndex(List fields, String measureName) {
		// Same case-insensitive first-match rule as findDimensionIndex, applied to measure
		// aliases.
		int result = -1;
		for (int i = 0; i < fields.size(); i++)
			if (((FieldMeta) fields.get(i)).getAliasName()
					.equalsIgnoreCase(measureName)) {
				result = i;
				break;
			}
		return result;
	}

	/**
	 * 查找已经存在的域是否已经被记录，如果记录则返回下标，否则记录该字段
	 * 
	 * @param sFieldName
	 * @param mType
	 * @return
	 */
	private int indexOfField(String sFieldName, int mType) {
		// Case-insensitive lookup; an unseen name is appended, so its index is the old list size.
		// The list size sets the accumulator width and the per-record value stride in AddCell.
		int result = -1;
		for (int i = 0; i < fieldNames.size(); i++)
			if (((String) fieldNames.get(i)).equalsIgnoreCase(sFieldName)) {
				result = i;
				break;
			}
		if (result == -1) {
			result = fieldNames.size();
			fieldNames.add(sFieldName);
		}
		return result;
	}

	/**
	 * 把一个给定的关键字作为指标去存储
	 * 
	 * @param aliasName
	 * @param fieldName
	 * @param displayName
	 * @param mType
	 * @param formatString
	 */
	public void AddMeasure(String aliasName, String fieldName,
			String displayName, int mType, String formatString) {
		// A duplicate alias, compared case-insensitively, is ignored, so the first definition is
		// kept.
		if (this.findMeasureIndex(measures, aliasName) < 0) {
			FieldMeta meta = new FieldMeta();

			meta.setmType(mType);
			meta.setAliasName(aliasName);
			meta.setDisplayName(displayName);
			meta.setFieldName(fieldName);

			// Measures sharing a field share its slot: fields "amt", "qty", "AMT" give real
			// indexes 0, 1, 0.
			meta.setRealIndex(this.indexOfField(fieldName, mType));
			meta.setFormatString(formatString);
			measures.add(meta);
		}
	}

	/**
	 * 在给定的结点中利用二分法查找给定编码的插入点
	 * 
	 * @param key
	 *            给定的编码
	 * @param index
	 *            查到的下标
	 * @return 值是否存在
	 */
	private boolean binarySearchKey(List FDimsKeys, Variant key, int Count,
			Variant index) {
		// Searches only positions 2 to Count-1, past the reserved entries, and needs those keys in
		// ascending order. On a match, index receives the match position and the method returns
		// true; otherwise index receives the insertion point. With keys 10, 20, 30 at positions
		// 2–4, searching 25 gives I=3 (20<25, L=4), then I=4 (30>25, H=3), so index 4 and false.
		boolean result = false;
		int L = 2, H = Count - 1, I;
		while (L <= H) {
			I = (L + H) >> 1;
			int C = ((TreeNode) FDimsKeys.get(I)).FKey.compareTo(key);
			if (C < 0)
				L = I + 1;
			else {
				H = I - 1;
				if (C == 0) {
					result = true;
					L = I;
					// 跳出循环
					break;
				}
			}
		}
		index.setIntValue(L);
		return result;
	}

	/**
	 * 对维度中的编码值进行整理压缩，去除其中的空闲项目，并整理所有的编码值
	 * 
	 * @param DimIndex
	 *            给定的维度号
	 * @param createCube
	 *            是否需要重新产生树形
	 */
	public void checkDimsItemKeys(int DimIndex, boolean createCube) {
		DimensionKeyList FDimension = (DimensionKeyList) dimensions
				.get(DimIndex);
		FDimension.checkDimsKeys(createCube);
	}

	/**
	 * 把一个编码的字符串拆解成多个关键组
	 * 
	 * @param DimIndex
	 * @param sCode
	 * @param FParams
	 *            字符串编码到codestable
	 * @param ExpCodes
	 *            编码对应的表达式
	 */
	public void ParserCodeValue(int DimIndex, Variant sCode, Variant FParams,
			Variant ExpCodes) {
		DimensionKeyList dimension = (DimensionKeyList) dimensions
				.get(DimIndex);
		dimension.ParserValue(sCode, FParams, ExpCodes);
	}

	/**
	 * 为给定的维度的增加编码项目
	 * 
	 * @param DimIndex
	 * @param sDispName
	 *            显示名
	 * @param sDispValue
	 *            编码
	 * @param addParams
	 *            编码的附加参数
	 * @param ExpCodes
	 *            编码表达式
	 * @param fatherKey
	 *            上级内部标识
	 * @param FatherDisp
	 *            上级显示名
	 */
	public void AddDimensionItem(int DimIndex, String sDispName,
			Variant sDispValue, Variant addParams, Variant ExpCodes,
			Variant fatherKey, String FatherDisp) {
		DimensionKeyList dimension = (DimensionKeyList) dimensions
				.get(DimIndex);

		try {
			// With fewer than two keys the reserved entries are still being created, so values are
			// appended unchecked. Afterwards, null or empty values are dropped because positions 0
			// and 1 already stand for them.
			if (dimension.FDimsKeys.size() > 1) {
				// 检查不空的键值
				if (sDispValue == null || sDispValue.isNULL()
						|| sDispValue.isEmpty())
					return;

				// 遍历当前的维度中是不是已经存在当前要添加的值
				Variant index = new Variant(0);
				// An existing value is left alone. A new one goes in at the insertion point, or is
				// appended when that point is past the end, which keeps positions 2 onward sorted.
				if (!binarySearchKey(dimension.FDimsKeys, sDispValue,
						dimension.FDimsKeys.size(), index)) {
					// 不存在则插入

					if (index.intValue() < dimension.FDimsKeys.size())
						dimension.InsertKey(index.intValue(), sDispName,
								sDispValue, addParams, ExpCodes, fatherKey,
								FatherDisp);
					else
						dimension.AddKey(sDispName, sDispValue, addParams,
								ExpCodes, fatherKey, FatherDisp);
				}
				index = null;
			} else {
				// 可以直接插入
				dimension.AddKey(sDispName, sDispValue, addParams, ExpCodes,
						fatherKey, FatherDisp);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 计算每一个键在数据中出现的记录次数
	 * 
	 * @param keys
	 *            维度项目ID列表
	 * @param dimCount
	 *            维度个数
	 */
	private void countKeyRecords(int[] keys, int dimCount) {
		// Looks up each dimension's node by the ID in the keyIds field, not the keys argument
		// (AddCell passes that same array), and adds one to its record count; an ID with no node
		// is skipped.
		TreeNode item = null;
		for (int i = 0; i < dimCount; i++) {
			// 遍历每一个维度，并找到在当前字段值的有效ID
			item = ((DimensionKeyList) dimensions.get(i)).FindKeyByID(keyIds[i]);
			if (item != null)
				// 增加记录个数
				item.FRecordCount++;
		}
	}

	/**
	 * 添加一批记录到cube中：为每条记录查找各维度的键ID，设置指标值后写入存储
	 * 
	 * @param recCount
	 *            记录个数
	 * @param flValues
	 *            每条记录各维度的键值
	 * @param flData
	 *            每条记录各指标的值
	 */
	public void AddCell(int recCount, Variant[] flValues, double[] flData) {
		// flValues and flData are flat, record-major arrays. Record k's keys start at k*dimCount,
		// and its values start at k*fieldNames.size(), the number of distinct field names rather
		// than of measures. For example, with 2 dimensions and 3 fields, record 1 reads keys 2–3
		// and values 3–5.
		int dimCount = dimensions.size();
		int flCount = fieldNames.size();

		for (int k = 0; k < recCount; k++) {
			// 获取当前循环的值偏移
			int ki = k * dimCount;
			int di = k * flCount;

			// 记录键ID
			fillKeyIndexes(ki, dimCount, flValues);
			// 记录当前的值
			setCellValues(flCount, di, flData);

			// 记录树形结点
			cells.setKeyID(findTreeId(dimCount));

			// The same keyIds array and accumulator are reused for every record, so store.add and
			// the record counts use this record's values before the next pass overwrites them.
			store.add(keyIds, cells);
			countKeyRecords(keyIds, dimCount);
			cellCount++;
		}
	}

	/**
	 * A null key maps to ID 1, and a value FindKey cannot match (negative result) maps to ID 0;
	 * either way the reserved entry is marked used. Integer Variants go through the int overload
	 * of FindKey.
	 */
	private void fillKeyIndexes(int ki, int dimCount, Variant[] flValues) {
		DimensionKeyList dim = null;
		int ID = 0;
		for (int i = 0; i < dimCount; i++) {
			dim = (DimensionKeyList) dimensions.get(i);
			Variant key = flValues[i + ki];
			if (key.isNULL()) {
				ID = 1;
				// null key
				TreeNode keyItem = dim.FindKeyByID(1);
				if (keyItem != null) {
					keyItem.setUsed(true); // mark the null key has been used
				}
			} else {
				if (key.getType() == DataTypes.varInteger) {
					ID = dim.FindKey(key.intValue(), false);
				} else
					ID = dim.FindKey(key, false);
				if (ID < 0) {
					ID = 0;
					TreeNode keyItem = dim.FindKeyByID(0);
					if (keyItem != null) {
						keyItem.setUsed(true); // mark the unknown key has been
												// used
					}
				}
			}
			keyIds[i] = ID;
		}
	}

	/**
	 * Fills one sum and count per field slot from flData starting at offset di.
	 */
	private void setCellValues(int flCount, int di, double[] flData) {
		for (int i = 0; i < flCount; i++) {
			// With excludeZeros, values 0 and 5 give counts 0 and 1; without it, both count 1.
			if (excludeZeros && flData[i + di] == 0) {
				cells.setSum(i, 0.0);
				cells.setCount(i, 0);
			} else {
				cells.setSum(i, flData[i + di]);
				cells.setCount(i, 1);
			}
		}
	}

	/**
	 * Checks dimensions in order and returns the tree ID of the first key node whose tree ID is 0
	 * or more, or -1 if none has one; AddCell stores this as the cell's key ID.
	 */
	private int findTreeId(int dimCount) {
		TreeNode item = null;
		for (int i = 0; i < dimCount; i++) {
			item = ((DimensionKeyList) dimensions.get(i)).FindKeyByID(keyIds[i]);
			if (item != null && item.getTreeID() > -1) {
				// 返回第一个有树形ID的键的树形ID
				return item.getTreeID();
			}
		}
		return -1;
	}

	/**
	 * 判断是否需要保存计数器
	 * 
	 * @return
	 */
	private boolean needSaveCounts() {
		// Counts are kept when either flag is set, or when any measure has mType 1 or 2. The
		// result is passed to exportData on save and to the accumulator's setNeedSaveCount on
		// load.
		if (alwaysSaveCounts || extendedMode) {
			return true;
		} else {
			for (int i = 0; i < measures.size(); i++) {
				if (((FieldMeta) measures.get(i)).getmType() == 1) {
					return true;
				} else if (((FieldMeta) measures.get(i)).getmType() == 2) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 正式开始创建cube值
	 */
	public void startBuildingCube() {
		this.optimizeLevel = 0;

		// 准备累加器
		this.cells = new CountAccumulator(fieldNames.size());
		// Widths come from the current field and dimension counts, so adding definitions after
		// this call leaves the arrays too short.
		keyIds = new int[dimensions.size()];

		// A new store and a zero cellCount are set up only when no cube data is held. After
		// loadFile, cubeLength is the loaded record count, so the loaded store and cellCount are
		// kept and new cells go into it.
		if (cubeLength == 0) {
			this.cellCount = 0;
			this.store = new CubeInserter();
			store.setOlapDatabase(olapDatabase);
		}
	}

	/**
	 * 结束cube生产
	 * 
	 * @param cubeSize
	 *            传出cube的尺寸
	 */
	public void finishBuildingCube(Variant cubeSize) {
		try {
			// The insert is finished before the record count is read from the store.
			olapDatabase.finishInsertcubeData();
		} catch (Exception e) {
		}

		// cubeSize is an out parameter; cubeLength gets the same count, so a later
		// startBuildingCube keeps this store.
		cubeSize.setIntValue(store.getRecordCount());
		cubeLength = store.getRecordCount();

		CallCount = 0;

		DimensionKeyList dim;
		for (int i = 0; i < dimensions.size(); i++) {
			dim = (DimensionKeyList) dimensions.get(i);
			// Each dimension is packed only after all records are in.
			dim.Pack();
			if (dim.getCount() == 0) {
			}
		}
	}

	/**
	 * The lists end up null and only the constructor creates them, so after this any work on
	 * dimensions, measures or fields needs a new builder.
	 */
	public void clear() {
		if (dimensions != null)
			dimensions.clear();
		if (measures != null)
			measures.clear();
		if (fieldNames != null)
			fieldNames.clear();

		if (store != null) {
			store.clear();
		}

		keyIds = null;
		cells = null;
		dimensions = null;
		measures = null;
		fieldNames = null;

		store = null;
	}

	/**
	 * Writes the type code, then one string: the null marker for a null value, the unassigned
	 * marker for an empty one, toString otherwise.
	 */
	private void writeVariant(RandomAccessFile file, Variant value)
			throws Exception {
		BinIOHelper.writeInteger(file, value.getType());
		if (value.isNULL()) {
			BinIOHelper.writeString(file, DEF_NULL_NAME);
		} else if (value.isEmpty()) {
			BinIOHelper.writeString(file, DEF_UNASSIGNED_NAME);
		} else {
			String sValue = value.toString();
			BinIOHelper.writeString(file, sValue);
		}
	}

	/**
	 * Field order here must match readCube exactly: header, dimensions with their keys, measures,
	 * cell count, then the cell data from exportData.
	 */
	private void writeCube(RandomAccessFile file) throws Exception {
		BinIOHelper.writeString(file, name);
		final String CUBE_VER = "13.0"; // 数据格式版本
		BinIOHelper.writeString(file, CUBE_VER);
		BinIOHelper.writeBoolean(file, extendedMode);
		BinIOHelper.writeBoolean(file, alwaysSaveCounts);
		BinIOHelper.writeInteger(file, dimensions.size());
		for (int i = 0; i < dimensions.size(); i++) {
			DimensionKeyList curDimension = (DimensionKeyList) dimensions
					.get(i);
			BinIOHelper.writeString(file, curDimension.getAliasName());
			BinIOHelper.writeString(file, curDimension.getFieldName());
			BinIOHelper.writeString(file, curDimension.getOwnerField());
			// A placeholder string that readCube reads and discards.
			BinIOHelper.writeString(file, "");
			BinIOHelper.writeInteger(file, curDimension.getSortBy());
			BinIOHelper.writeInteger(file, curDimension.getEmptyItems());
			BinIOHelper.writeInteger(file, curDimension.getIndex());
			BinIOHelper.writeInteger(file, curDimension.getCount());
			for (int j = 0; j < curDimension.getCount(); j++) {
				BinIOHelper.writeString(file, curDimension.getKeys(j)
						.getValue());
				writeVariant(file, curDimension.getKeys(j).getKey());
				BinIOHelper.writeInteger(file, curDimension.getKeys(j)
						.getDimValueID());
				// Owner ID and child count are written only for a dimension with a non-empty owner
				// field; readCube applies the same test to know whether they follow.
				if (curDimension.getOwnerField() != null
						&& curDimension.getOwnerField().length() > 0) {
					BinIOHelper.writeInteger(file, curDimension.getKeys(j)
							.getOwnerID());
					BinIOHelper.writeInteger(file, curDimension.getKeys(j)
							.getChildCount());
				}
				// readCube reads the index key only when the stored version is at least 11, and
				// the tree ID only from 13.
				writeVariant(file, curDimension.getKeys(j).getIndexKey());
				// 13.0版本之后增加结点ID
				BinIOHelper.writeInteger(file, curDimension.getKeys(j)
						.getTreeID());
			}
		}
		// Write Measures
		BinIOHelper.writeInteger(file, measures.size());
		for (int i = 0; i < measures.size(); i++) {
			FieldMeta curMeasure = (FieldMeta) measures.get(i);
			BinIOHelper.writeString(file, curMeasure.getFieldName());
			BinIOHelper.writeString(file, curMeasure.getAliasName());
			BinIOHelper.writeInteger(file, curMeasure.getmType());
			BinIOHelper.writeInteger(file, curMeasure.getDataType());
			BinIOHelper.writeString(file, curMeasure.getFormatString());
		}
		// Write CellValues
		BinIOHelper.writeInteger(file, optimizeLevel);
		BinIOHelper.writeInteger(file, store.getRecordCount());

		olapDatabase.exportData(file, needSaveCounts());
	}

	/**
	 * A null map is written as count 0. Otherwise the count is followed by key/value string pairs
	 * in keySet order, with null values written as "". Keys must be Strings because of the cast.
	 */
	private void writeStringMap(RandomAccessFile file, Map map)
			throws Exception {
		if (map == null) {
			BinIOHelper.writeInteger(file, 0);
			return;
		}
		BinIOHelper.writeInteger(file, map.size());
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = (String) map.get(key);
			if (value == null)
				value = "";
			BinIOHelper.writeString(file, key);
			BinIOHelper.writeString(file, value);
		}
	}

	/**
	 * 保存cube数据文件到指定文件，文件中依次写入：
	 * 1.cube的名字与版本
	 * 2.维度及其编码值
	 * 3.指标
	 * 4.cube数据
	 * 5.附加的字符串映射
	 * 
	 * @param targetFileName
	 * @param informs
	 */
	public void saveFile(String targetFileName, Map informs) throws Exception {
		// Mode "rw" does not truncate an existing file, so the old one is deleted first to leave
		// no stale bytes past the new end.
		File f = new File(targetFileName);
		if (f.exists()) {
			f.delete();
		}
		RandomAccessFile file = new RandomAccessFile(f, "rw");
		// The cube body comes first and the informs map after it; loadFile reads only the cube
		// body.
		this.writeCube(file);
		this.writeStringMap(file, informs);
		file.close();
	}

	// 计算每一个Key出现在立方体中记录数的个数
	private void countKeyRecords(int dimCount, int[] keyIndexes) {
		// The bound is inclusive, so dimCount is the last dimension index. readCube passes
		// size()-1; for example, 3 dimensions give i = 0, 1, 2.
		TreeNode item = null;
		for (int i = 0; i <= dimCount; i++) {
			item = ((DimensionKeyList) dimensions.get(i))
					.FindKeyByID(keyIndexes[i]);
			if (item != null)
				item.FRecordCount++;
		}
	}

	/**
	 * Reverses writeVariant: reads the type code, then the string, and sets the value before
	 * applying the stored type.
	 */
	private Variant readVariant(RandomAccessFile file) throws Exception {
		int type = BinIOHelper.readInteger(file);
		Variant value = new Variant();
		String strValue = BinIOHelper.readString(file);
		value.setValue(strValue);
		value.setType(type);
		return value;
	}

	private void readCube(RandomAccessFile file) throws Exception {
		this.name = BinIOHelper.readString(file);
		String cubeDataVer = BinIOHelper.readString(file);
		// The version string "13.0" parses to 13. An unparsable string falls back to 10, so
		// neither index keys nor tree IDs are read.
		float curVersion = 10;
		try {
			curVersion = Float.parseFloat(cubeDataVer);
		} catch (Exception e1) {
			curVersion = 10;
		}
		this.extendedMode = BinIOHelper.readBoolean(file);
		this.alwaysSaveCounts = BinIOHelper.readBoolean(file);
		// Dimensions, and below them measures, are appended to the current lists, so loading into
		// a builder that already holds definitions adds to them.
		int dimCount = BinIOHelper.readInteger(file);
		for (int i = 0; i < dimCount; i++) {
			DimensionKeyList dim = new DimensionKeyList();
			dim.setAliasName(BinIOHelper.readString(file));
			dim.setFieldName(BinIOHelper.readString(file));
			dim.setOwnerField(BinIOHelper.readString(file));
			BinIOHelper.readString(file);
			dim.setSortBy(BinIOHelper.readInteger(file));
			dim.setEmptyItems(BinIOHelper.readInteger(file));
			dim.setIndex(BinIOHelper.readInteger(file));
			int itemCount = BinIOHelper.readInteger(file);
			for (int j = 0; j < itemCount; j++) {
				TreeNode v = new TreeNode(dim);
				v.setValue(BinIOHelper.readString(file));
				Variant sKey = this.readVariant(file);
				v.setKey(sKey);
				sKey = null;
				v.setDimValueID(BinIOHelper.readInteger(file));
				dim.AddKey(v);
				if (dim.getOwnerField() != null
						&& dim.getOwnerField().length() > 0) {
					v.setOwnerID(BinIOHelper.readInteger(file));
					v.setChildCount(BinIOHelper.readInteger(file));
				}
				// Every loaded key is marked used.
				v.setUsed(true);

				if (curVersion >= 11) {
					sKey = this.readVariant(file);
					v.setIndexKey(sKey); // 存储的索引键值
					sKey = null;
				}

				// 13.0 之后的树形结点
				if (curVersion >= 13) {
					int tID = BinIOHelper.readInteger(file);
					v.setTreeID(tID);
				}
			}
			dimensions.add(dim);
		}
		int measureCount = BinIOHelper.readInteger(file);
		for (int i = 0; i < measureCount; i++) {
			FieldMeta curMeasure = new FieldMeta();
			curMeasure.setFieldName(BinIOHelper.readString(file));
			curMeasure.setAliasName(BinIOHelper.readString(file));
			curMeasure.setmType(BinIOHelper.readInteger(file));
			curMeasure.setDataType(BinIOHelper.readInteger(file));
			measures.add(curMeasure);
			// indexOfField rebuilds fieldNames from the measure field names, so the accumulator
			// created below gets the same width as at save time. The format string is read
			// afterwards, matching the write order.
			curMeasure.setRealIndex(indexOfField(curMeasure.getFieldName(),
					curMeasure.getmType()));
			curMeasure.setFormatString(BinIOHelper.readString(file));
		}
		// 读cube的值
		store = new CubeInserter();
		store.setOlapDatabase(olapDatabase);

		int dataLength = 0;
		// writeCube writes both, and exportData the cell values, in either mode
		optimizeLevel = BinIOHelper.readInteger(file);
		// 数据的数量
		dataLength = BinIOHelper.readInteger(file);
		cubeLength = dataLength;

		keyIds = new int[dimensions.size()];
		cells = new CountAccumulator(fieldNames.size());
		cells.setExtMode(false);

		// The same needSaveCounts rule used on save decides whether counts are read with each
		// cell.
		cells.setNeedSaveCount(needSaveCounts());

		// Last dimension index, for the inclusive loop in countKeyRecords.
		int dimCountD1 = dimensions.size() - 1;
		// 基础格式与扩展格式统一使用同样的读取方式
		for (int i = 0; i < cubeLength; i++) {
			// Each cell holds one key ID per dimension and the accumulator's own data, followed by
			// a tree ID from version 13 on.
			for (int j = 0; j < keyIds.length; j++)
				keyIds[j] = BinIOHelper.readInteger(file);
			cells.loadFromStream(file);

			if (curVersion >= 13) {
				int keyId = BinIOHelper.readInteger(file);
				cells.setKeyID(keyId);
			}

			store.add(keyIds, cells);

			// 计算每一关键记录的个数
			countKeyRecords(dimCountD1, keyIds);
		}

		// 这个时候的数据才是有效数据
		if (!extendedMode) {
			cellCount = store.getRecordCount();
		}

		// cubeLength becomes the store's record count, which makes a later startBuildingCube keep
		// this store.
		cubeLength = store.getRecordCount();

		// The accumulator is dropped, so startBuildingCube must run again before AddCell.
		cells = null;
	}

	/**
	 * 加载由targetFileName描述的文件
	 * 
	 * @param targetFileName
	 */
	public void loadFile(String targetFileName) throws Exception {
		// Opens the file read-only and fills this builder through readCube; the string map that
		// saveFile appends is not read.
		File f = new File(targetFileName);
		RandomAccessFile file = new RandomAccessFile(f, "r");

		this.readCube(file);
		file.close();
	}

}
