/*
 * Keeps the members of one dimension as TreeNode entries held in two lists at once: FDimsKeys
 * ordered by key value and FIDs ordered by the numeric ID each entry gets when it is added.
 * Lookups therefore work by key, by son value or by ID. Adding an entry resolves its parent ID by
 * searching the keys already present, and checkDimsKeys resolves the ones whose parent arrived
 * later. Pack prunes unused or empty entries from both lists, and SaveToFile dumps them to disk.
 * ParserParent must run before ParserValue, because it sets up how a parent key is derived from a
 * child key by cutting off its last non-zero level, using either fixed-width segments or a
 * separator.
 */
package com.app.database3;

import com.garlevik.Variant;

import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

public class DimensionKeyList
{
	private String fieldName;
	private String aliasName;	
	public boolean isMaster;
	private int sortBy;
	private String unknownName;	
	private String nullName;	
	
	private String ownerField;
	private String sonField;
	private String keyField;
	private String indexKeyField;	
	public int FIndex;
	
	private String description;
	private String displayName;
	private String followingName;
	private int forecastingType;
	private String precedingName;
	
	/**
	 * True when the son field differs from the key field by name; owner values are then looked up
	 * among son values instead of keys.
	 */
	private boolean ownerSonDiffers;	
	/**
	 * Pruning rule for Pack: 2 drops every childless entry without records; any other value only
	 * drops a leading empty or NULL key that was never matched.
	 */
	private int emptyItems;
	/**
	 * Entries in ascending key order, kept by AddKey through searchByKey; the binary searches in
	 * FindKey depend on this order from index 2 on.
	 */
	public LinkedList FDimsKeys;
	/**
	 * The same entries in ascending DimValueID order, used by FindKeyByID and by the removals in
	 * Pack.
	 */
	public LinkedList FIDs;
	
	/**
	 * Set by ParserParent; while it is false, ParserValue leaves values unparsed.
	 */
	private boolean parsed = false;
	private boolean padded = false; 
	/**
	 * 1 means fixed-width segments and 2 means separator-delimited segments; ParserValue ignores
	 * any other mode.
	 */
	private int parseMode = 0;
	private String separator = null;
	private int segmentCount = 0;
	public long FilterCount;
	public long[] Filtered;
	public boolean isMapped;
	public boolean isTreeLike;
		
	public DimensionKeyList()
	{		
		FDimsKeys = new LinkedList();
		FIDs      = new LinkedList();
		
		FilterCount = 0;		
		setNullName("[NULL]");
		setUnknownName("[UNKNOWN]");
		
		isMapped = false;
		isTreeLike = false;		
	}
	
	public TreeNode getKeys(int index)
	{
		return (TreeNode) FDimsKeys.get(index);
	}

	public int getCount()
	{
		return FDimsKeys.size();
	}
	
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public void setAliasName(String aliasName)
	{
		this.aliasName = aliasName;
	}

	public void setIndex(int index)
	{
		FIndex = index;
	}

	public void setSortBy(int sortBy)
	{
		this.sortBy = sortBy;
	}
		
	public void setNullName(String nullName)
	{
		this.nullName = nullName;
	}
		
	public String getNullName()
	{
		return this.nullName;
	}

	public void setUnknownName(String unknownName)
	{
		this.unknownName = unknownName;
	}
		
	public String getUnknownName()
	{
		return this.unknownName;
	}

	/**
	 * isTreeLike becomes true only for a non-null, empty owner field name; null or a non-empty
	 * name gives false.
	 */
	public void setOwnerField(String ownerField)
	{
		this.ownerField = ownerField;
		if (ownerField != null)
		{
			if (ownerField.length() <= 0)
			{
				isTreeLike = true;
			}
			else
			{
				isTreeLike = false;
			}
		}
		else
		{
			isTreeLike = false;
		}
	}
		
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}

	public String getFollowingName()
	{
		return followingName;
	}

	public int getForecastingType()
	{
		return forecastingType;
	}

	public String getPrecedingName()
	{
		return precedingName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setFollowingName(String followingName)
	{
		this.followingName = followingName;
	}

	public void setForecastingType(int forecastingType)
	{
		this.forecastingType = forecastingType;
	}

	public void setPrecedingName(String precedingName)
	{
		this.precedingName = precedingName;
	}

	public void setEnableForecasting(boolean enableForecasting)
	{
	}

	public void setEmptyItems(int emptyItems)
	{
		this.emptyItems = emptyItems;
	}

	/**
	 * Writes one line per entry as value=key=ID, in key order, to a file named after the field
	 * with a .dim extension; getBytes uses the platform default charset, and errors are only
	 * printed.
	 */
	public void SaveToFile()
	{
		
		try
		{	
			String s = "";
			FileOutputStream fs = new FileOutputStream(fieldName + ".dim");
			
			for (int i = 0; i < FDimsKeys.size(); i++)
			{
				TreeNode key = (TreeNode) FDimsKeys.get(i);
				s = key.getValue() + "=" + key.getKey().toString() + "=" + key.getDimValueID() + "\n";
				fs.write(s.getBytes());
			}
				
			fs.close();
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the DimValueID of the entry whose key (or son value, when AUseSon is set) equals
	 * AKey and marks that entry used, or returns -1. A NULL or empty AKey can only match at the
	 * first two positions, because the binary search is skipped for it.
	 */
	public int FindKey(Variant AKey,boolean AUseSon)
	{
		int result = -1; 
		int L,H,I;
		int C = 0;
		TreeNode key;
		
		// the first two entries are checked linearly, the rest is sorted
		int limit = FDimsKeys.size();
		if (limit>2)
		{
			limit = 2;
		}
		
		for(int i=0;i<limit;i++)
		{
			key = (TreeNode) FDimsKeys.get(i);
			C = 0;
			
			if (AUseSon)
			{
				C = Variant.compareTo(key.getSon(),AKey);
			}
			else
			{
				C = Variant.compareTo(key.FKey,AKey);
			}			
			
			if (C == 0)
			{
				key.setUsed(true);
				result = key.getDimValueID();
				return result;
			}
		}
		
		if ( (AKey.isNULL()) || (AKey.isEmpty()) )
		{
			return result;
		}
		
		// Binary search over the range after the two linearly checked positions; C < 0 means the
		// probed entry is below AKey, so the lower half is dropped.
		L = 2;
		H = FDimsKeys.size()-1;
		
		while(L<=H)
		{
			// The shift halves the sum: with L=2 and H=9 the probe is index 5.
			I = (L + H) >> 1;
			key = (TreeNode) FDimsKeys.get(I);
			C = 0;
			
			if (AUseSon)
			{
				C = Variant.compareTo(key.getSon(),AKey);
			}
			else
			{
				C = Variant.compareTo(key.FKey,AKey);
			}			
			
			if (C == 0)
			{
				key.setUsed(true);
				result = key.getDimValueID();
				return result;
			}
			if (C < 0)
			{
				L = I + 1;
			}
			else
			{
				H = I - 1;
			}
		}		
		
		return result;
	}

	/**
	 * Integer form of FindKey, without the linear check of the first two entries. With AUseSon the
	 * son value is compared as a Variant; otherwise the sign of FKey's int value minus AKey steers
	 * the search, so the keys must be in numeric order to be found.
	 */
	public int FindKey(int  AKey,boolean AUseSon)
	{
		int result = -1; 
		int L,H,I;
		int C = 0;
		TreeNode key;
		Variant intKey = new Variant();
		
		
		L = 2;
		H = FDimsKeys.size()-1;
		
		while(L<=H)
		{
			I = (L + H) >> 1;
			key = (TreeNode) FDimsKeys.get(I);
			C = 0;
	
			// intKey is reused across probes and only matters when son values are compared.
			intKey.setIntValue(AKey);
			
			if (AUseSon)
			{
				C = Variant.compareTo(key.getSon(),intKey);
			}
			else
			{
				C = key.FKey.intValue() - AKey;
			}			
			
			if (C == 0)
			{
				key.setUsed(true);
				return key.getDimValueID();				
			}
			if (C < 0)
			{
				L = I + 1;
			}
			else
			{
				H = I - 1;
			}
		}		
		
		intKey = null;
		
		
		return -1;
	}	
	
	
	
	
	public boolean _FindKeyID(List keys, int AKey, int ACount,Variant I)
	{
		boolean result = false; 
		int L,H;
		long C;

		L = 0;
		H = ACount - 1;

		while(L<=H)
		{
			 int pos = (L + H) >> 1; 
		
				
			   TreeNode n = (TreeNode)keys.get(pos); 
	
			   long id = n.getDimValueID();
			   
			// C is a long, so the difference of the two IDs cannot overflow.
			C = id-AKey;
			if (C < 0)
			{
				L = pos + 1;
			}
			else
			{
				if (C == 0)
				{
					result = true;
					L = pos;
					break;
				}
				else
				{
					H = pos - 1;
				}
			}
		}

		I.setIntValue(L);
		return result;
	}

	/**
	 * Looks up an entry by DimValueID in FIDs and returns null when it is absent.
	 */
	public TreeNode FindKeyByID(int  AKey)
	{
		Variant I = new Variant();
		if( _FindKeyID(FIDs,AKey,FIDs.size(),I) )
		{
			return (TreeNode) FIDs.get(I.intValue());
			
		}

		return null;
	}

	public void Pack()
	{
		TreeNode key;
		
		if (FDimsKeys.size() == 0)
		{
			return;
		}		
		
		Variant I = new Variant(-1);
		if (emptyItems == 2)
		{
			// Walking backward keeps the indexes of entries not yet visited valid after a removal.
			for(int i = FDimsKeys.size()-1;i>=0;i--)
			{
				key = (TreeNode) FDimsKeys.get(i);
				if (key.FRecordCount == 0)
				{
					if (key.getChildCount() == 0)
					{
						// An entry is only removed when its ID is also found in FIDs, so both
						// lists stay in step.
						if( _FindKeyID(FIDs,key.getDimValueID(),FIDs.size(),I) )
						{
							FIDs.remove(I.intValue());
							FDimsKeys.remove(i);
						}
					}
				}
			}
			
			return;
		}
		
		// Outside rule 2, only the head of the list is examined, at most twice: an unused empty
		// key is dropped first, then an unused NULL key at the new head.
		key = (TreeNode) FDimsKeys.get(0);
		
		if ((key.getKey().isEmpty()) && !key.isUsed())
		{
			if( _FindKeyID(FIDs,key.getDimValueID(),FIDs.size(),I) )
			{
				FIDs.remove(I.intValue());
			}
			// Here the entry leaves FDimsKeys even when its ID is not found in FIDs.
			FDimsKeys.remove(0);
		}
		
		// Guards the second check in case the only entry was just removed.
		if (FDimsKeys.size() == 0)
		{
			return;
		}		
		
		
		key = (TreeNode) FDimsKeys.get(0);
		
		if (!key.isUsed() && key.getKey().isNULL())
		{
			if(_FindKeyID(FIDs,key.getDimValueID(),FIDs.size(),I))
			{
				FIDs.remove(I.intValue());
			}
			FDimsKeys.remove(0); 
		}
		
	}

	/**
	 * Builds an entry whose ID is the current number of entries, so IDs follow insertion order;
	 * for example, the fourth key added gets 3 when nothing was removed. A non-empty son value
	 * also makes the entry its own TreeID. The owner is resolved now through FindKey, which yields
	 * -1 when the owner is absent, empty or not yet added, and checkDimsKeys can fill that in
	 * later.
	 */
	public void AddKey(String AValue,Variant AKey,Variant AOwner,Variant ASon,Variant AIndexKey, String ADescription)
	{
		TreeNode key = new TreeNode(this);
		key.setDimValueID(FDimsKeys.size());
		key.setValue(AValue);
		key.setKey(AKey);
		key.setOwner(AOwner);
		key.setSon(ASon);
		key.setIndexKey(AIndexKey);
		key.setDescription(ADescription);

		if ( (ASon != null) )
		{
			if (!(ASon.isNULL() || ASon.isEmpty()))
			{
				key.setTreeID(key.getDimValueID());
			}
		}

		if( (AOwner != null) )
		{
			if  (!(AOwner.isNULL() || AOwner.isEmpty()))
			{
				key.setOwnerID(FindKey(AOwner,ownerSonDiffers));
			}
			else
			{
				key.setOwnerID(-1);
			}
		}
		else
		{
			key.setOwnerID(-1);
		}

		// Inserted in key order; a key that is already present is not added.
		AddKey(key);
	}

	private boolean searchByKey(TreeNode ASearchKey, List AList, Variant I)
	{
		boolean result = false;
		int L,H,C,pos;
		
		L = 0;
		H = AList.size()-1;
	
		try
		{
			while(L<=H)
			{	 
				pos = (L + H) >> 1;
				 
				TreeNode n = (TreeNode) AList.get(pos);
				C = 0;
				C = n.getKey().compareTo(ASearchKey.getKey());				
				 
				if (C < 0)
				{
					L = pos + 1;
				}
				else
				{
					// H is lowered before the equality test, but on a hit the break makes L the
					// answer, so H no longer matters.
					H = pos - 1;
					if ( C == 0 )
					{
						result = true;
						L = pos;
						break;
					}
				}
			}
		}
		catch(Exception e)
		{			
		}
			
		
		I.setIntValue(L);
		return result;
	}

	/**
	 * Adds the entry to both lists at their sorted positions; a duplicate key leaves both lists
	 * unchanged, and an ID already in FIDs is not added to it twice.
	 */
	public void AddKey(TreeNode AKey)
	{
		Variant pos = new Variant(0);

		if (!searchByKey(AKey, FDimsKeys, pos))
		{
			FDimsKeys.add(pos.intValue(), AKey);

			// pos is reused here: after the key search it now receives the FIDs insertion point.
			if( !_FindKeyID(FIDs,AKey.getDimValueID(),FIDs.size(),pos) )
			{
				FIDs.add(pos.intValue(), AKey);
			}
		}
	}
	
	/**
	 * Fills in OwnerID for entries whose owner value is set but was not found when they were
	 * added, such as a child listed before its parent. With reset false, every TreeID is first
	 * cleared to -1.
	 */
	public void checkDimsKeys(boolean reset)
	{
		TreeNode key= null;
		for(int i=0;i<FDimsKeys.size();i++)
		{
			key = (TreeNode) FDimsKeys.get(i);
			if (!reset)
			{
				key.setTreeID(-1);
			}
			Variant v = key.getOwner();
			
			if( v != null)
			{
				if (!(v.isNULL() || v.isEmpty()))
				{
					if( key.getOwnerID() == -1)
					{
						key.setOwnerID(FindKey(v,ownerSonDiffers));
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Works like the value-based AddKey but places the entry at AIndex without a key search, so
	 * the caller chooses its place in FDimsKeys and duplicates are not rejected; FIDs still
	 * receives it at its sorted ID position.
	 */
	public void InsertKey(int AIndex,String AValue,Variant AKey,Variant AOwner,Variant ASon,Variant AIndexKey, String ADescription)
	{
		TreeNode key = new TreeNode(this);
		key.setDimValueID(FDimsKeys.size());
		key.setValue(AValue);
		key.setKey(AKey);
		key.setOwner(AOwner);
		key.setSon(ASon);
		key.setDescription(ADescription);
		key.setIndexKey(AIndexKey);

		if ( ASon != null )
		{
			if (!(ASon.isNULL() || ASon.isEmpty()))
			{
				key.setTreeID(key.getDimValueID());
			}
		}

		if( AOwner != null)
		{
			if (!(AOwner.isNULL() || AOwner.isEmpty()))
			{
				key.setOwnerID(FindKey(AOwner,ownerSonDiffers));
			}
			else
			{
				key.setOwnerID(-1);
			}
		}
		else
		{
			key.setOwnerID(-1);
		}

		FDimsKeys.add(AIndex, key);

		Variant I = new Variant(0);

		if( !_FindKeyID(FIDs,key.getDimValueID(),FIDs.size(),I) )
		{
			FIDs.add(I.intValue(), key);
		}
		
		I = null;
	}

	public String getAliasName()
	{
		return aliasName;
	}

	public String getFieldName()
	{
		return fieldName;
	}	
	
	public int getSortBy()
	{
		return sortBy;
	}
	
	public String getOwnerField()
	{
		return ownerField;
	}	
	
	public int getIndex()
	{
		return FIndex;
	}	
	
	public int getEmptyItems()
	{
		return emptyItems;
	}
	

	public void setSonField(String sonField)
	{
		this.sonField = sonField;
	}
	
	public String getSonField()
	{
		return sonField;
	}
	
	public void setKeyField(String keyField)
	{
		this.keyField = keyField;
	}
	
	public String getKeyField()
	{
		return keyField;
	}
	
	public void setIndexKeyField(String indexKeyField)
	{
		this.indexKeyField = indexKeyField;
	}
	
	public String getIndexKeyField()
	{
		return indexKeyField;
	}
	
	/**
	 * Segment widths for fixed-width parsing, filled by ParserParent.
	 */
	private int[] FParseArr;	
	
	// pattern: "padded;mode;..." where mode 2 is followed by a separator,
	// any other mode by the lengths of the fixed-width segments
	public void ParserParent(String APatternString)
	{
		// Parsing is only enabled when both the key field and the owner field are named; otherwise
		// parsed stays false and ParserValue leaves values unparsed.
		parsed = false;
		if ((keyField!=null) && (keyField.length()>0))					
		{
			if ((ownerField!=null) && (ownerField.length()>0))					
			{
				// Set only here, so AddKey and checkDimsKeys use the intended lookup only after
				// this call.
				ownerSonDiffers = (sonField!=null) && (!keyField.equalsIgnoreCase(sonField));

				if ((APatternString != null) && (APatternString.length()>0))
				{
					String[] Arr = APatternString.split(";");
									
					if ((Arr != null) && (Arr.length >=2))
					{
						try
						{
							// Only a first field of exactly 1 turns padding on; anything else,
							// including text, leaves it off.
							padded = (Integer.parseInt(Arr[0]) == 1);
						}
						catch (Exception e)
						{
							padded = false;
						}
					
						try
						{
							parseMode = Integer.parseInt(Arr[1]);
						}
						catch (Exception e)
						{
							parseMode = 0;
						}
					
						if (parseMode == 2)
						{
							separator = Arr[2];
							parsed = true;
						}
						else
						{
							// Example: the pattern "0;1;2;2;2" gives widths {2,2,2} and no
							// padding; a width that is not a number becomes 0.
							FParseArr = new int[Arr.length - 2];
							for (int i = 0;i< Arr.length - 2;i++)						
							{
								try
								{
									FParseArr[i] = Integer.parseInt(Arr[i + 2]);
								}
								catch (Exception e)
								{
									FParseArr[i] = 0;
								}
							}
							segmentCount = FParseArr.length;
							parsed = true;
						}						
					}
				}
			}
		}
	}	
	
	
	
	/**
	 * Replaces AVal with its parent key. The value is cut into segments of the configured widths,
	 * the last segment holding a non-zero number is cleared (or set to zeros when padded), and
	 * trailing zero segments are dropped unless padded. With widths 2,2,2, "010203" becomes
	 * "0102", or "010200" when padded, and an unpadded "010200" becomes "01". A result that is
	 * empty, zero or equal to the input makes AVal NULL.
	 */
	private void parseFixedWidth(Variant AVal)
	{
		String S = AVal.toString();
		int C = segmentCount;
		int L = 0;
		int Len = S.length();
		int I;
		int Max = 0;
		
		if ( C <= 0)
		{
			return;
		}
		
		L = 0;
		
		String[] arr = new String[segmentCount];
		 
		
		for (int i = 0; i<=C-1;i++)
		{
			if (L < Len)
			{
				// Segments past the end of a short value are empty, and the last one that is
				// reached may be cut short.
				arr[i] = S.substring(L,Math.min(L+FParseArr[i],Len));	
			}
			else
			{
				arr[i] = "";
			}
			L = L + FParseArr[i];
		}
										
		// Scans down to index 1 but never index 0, passing over any segment that is not a number;
		// if no non-zero segment is found, Max stays 0 and the first segment is the one replaced.
		for(int ii = C-1;ii>0;ii--)
		{
			try
			{
				I = Integer.parseInt(arr[ii]);
				
				if (I!=0)
				{
					Max = ii;
					break;
				}
				else
				{
					if (!padded)
					{
						arr[ii] = "";
					}
				}
			}
			catch(Exception e)
			{
				
			}				
		}
		
		String PadStr ="0";
		
		if (padded)
		{
			// The zero string is as long as that segment's width, and at least one character.
			for(int ii = 1; ii<= FParseArr[Max]-1;ii++)
			{
				PadStr = PadStr + "0";
			}
			
			arr[Max] = PadStr;
		}
		else
		{
			arr[Max] = "";
		}
			
		S = arr[0];
			
		for(int ii = 1; ii<= C-1;ii++)
		{
			S = S + arr[ii]; 
		}				
			
		if ( (S.equalsIgnoreCase(AVal.toString())) || (S.length()<=0))
		{
			S = "";
		}
			
		try
		{
			I = Integer.parseInt(S);

			if (I==0)
			{
				S = "";
			}
		}
		catch(Exception e)
		{
			
		}

		if (S.length() <= 0)
		{
			AVal.setIsNull();
		}
		else
		{
			AVal.setValue(S);
		}		
		
	}
	
	/**
	 * The same rule for separated keys. String.split treats the separator as a regular expression;
	 * the parts are rejoined with its escapes dropped. With separator "\\.", "1.2.3" becomes "1.2".
	 * If the first segment is numeric zero, the result is NULL.
	 */
	private void parseSeparated(Variant AVal)
	{
		String S = AVal.toString();
		
		
		int C;
		int Max =0;
		int I;
		
		if (S == null)
		{
			S = "";
		}
		
		// split drops trailing empty strings, so a value ending in the separator yields fewer
		// segments.
		String[] arr =  S.split(separator);
		
		C = arr.length;
		
		for(int ii = C-1;ii>0;ii--)
		{
			try
			{
				I = Integer.parseInt(arr[ii]);
				
				if (I!=0)
				{
					Max = ii;
					break;
				}
				else
				{
					if (!padded)
					{
						arr[ii] = "";
					}
				}
			}
			catch(Exception e)
			{
				
			}				
		}
		
		String PadStr ="0";
		
		if (padded)
		{
			// Padding here uses the replaced segment's own length, so a padded "1.2.3" becomes
			// "1.2.0".
			for(int ii = 1; ii<= arr[Max].length()-1;ii++)
			{
				PadStr = PadStr + "0";
			}
			
			arr[Max] = PadStr;
		}
		else
		{
			arr[Max] = "";
		}
			
		S = arr[0];
			
		// Segments emptied above are skipped, so no doubled separators appear.
		for(int ii = 1; ii<= C-1;ii++)
		{
			if (arr[ii].length() > 0)
			{
				S = S + separator.replaceAll("\\\\(.)", "$1") + arr[ii]; 
			}
		}				
		
		try
		{
			I = Integer.parseInt(arr[0]);
			
			if (I==0)
			{
				S = "";
			}
		}
		catch(Exception e)
		{
			
		}
		
		if (S.length() <= 0)
		{
			AVal.setIsNull();
		}
		else
		{
			AVal.setValue(S);
		}		
		
	}
	
	/**
	 * Derives the parent key in place when ParserParent enabled mode 1 or 2, then sets AVal to
	 * NULL if it equals AEmptyValue or ANullValue.
	 */
	public void ParserValue(Variant AEmptyValue, Variant AVal, Variant ANullValue)
	{

		Variant C;
		
		// C refers to the same object as AVal, so the comparisons below see the parsed value, not
		// the input.
		C = AVal;
		
		if (parsed)
		{
			if (parseMode == 1)
			{
				parseFixedWidth(AVal);
			}
		
			if (parseMode == 2)
			{
				parseSeparated(AVal);
			}	
		}
		
		if(Variant.compareTo(C, AEmptyValue) == 0)
		{
			AVal.setIsNull();
		}
		
		if(Variant.compareTo(C, ANullValue) == 0)
		{
			AVal.setIsNull();
		}		
		
	}
}
