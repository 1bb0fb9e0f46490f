/*
 * Holds one vertex of a tree over dimension keys: its key and index key, owner and son links,
 * display value, description, flags and counters. The node keeps a reference to a
 * DimensionKeyList, which setOwnerID uses to find the owner node and raise that node's child
 * count, so child counts build up as owner IDs are assigned.
 */
package com.app.database3;

import com.garlevik.Variant;

/**
 * Класс вершины дерева
 */
public class TreeNode {
    /** Ключ вершины (значение) */
    public Variant FKey;
    /** Счётчик записей вершины */
    public int FRecordCount;
    private int childCount;
    private int treeID;
    private Variant owner;
    private int ownerID;
    private Variant son;
    private boolean visible;
    private String value;
    private String description;
    private Variant indexKey;
    private DimensionKeyList keyList;
    private boolean used;
    private int dimValueID;

    /**
     * treeID and ownerID start at -1, which setOwnerID treats as no owner; dimkeylist may be null,
     * in which case owner IDs are stored without touching any child count.
     */
    public TreeNode(DimensionKeyList dimkeylist) {
        treeID = -1;
        keyList = dimkeylist;
        FRecordCount = 0;
        used = false;
        ownerID = -1;
        setChildCount(0);
        FKey = new Variant();
        indexKey = new Variant();
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int i) {
        childCount = i;
    }

    public void setOwner(Variant variant) {
        owner = variant;
    }

    public Variant getOwner() {
        return owner;
    }

    public void setSon(Variant variant) {
        son = variant;
    }

    public Variant getSon() {
        return son;
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int i) {
        ownerID = i;
        // Увеличиваем счётчик потомков у вершины-владельца
        if (keyList != null && i >= 0) {
            TreeNode treenode = keyList.FindKeyByID(i);
            if (treenode != null) {
                treenode.childCount++;
            }
        }
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setValue(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }

    /**
     * Assigns into the existing FKey object, so the reference that getKey returns stays the same.
     */
    public void setKey(Variant variant) {
        FKey.Assign(variant);
    }

    public Variant getKey() {
        return FKey;
    }

    /**
     * A null argument marks the existing indexKey as null instead of replacing the object.
     */
    public void setIndexKey(Variant variant) {
        if (variant == null) {
            indexKey.setIsNull();
        } else {
            indexKey.Assign(variant);
        }
    }

    public Variant getIndexKey() {
        return indexKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean flag) {
        used = flag;
    }

    public int getDimValueID() {
        return dimValueID;
    }

    public void setDimValueID(int i) {
        dimValueID = i;
    }

    public int getTreeID() {
        return treeID;
    }

    public void setTreeID(int i) {
        treeID = i;
    }
}
