/*
 * Variant holds one loosely typed value, an Object paired with an integer type code from
 * DataTypes, and converts it through VariableTool. Setters either set the type themselves
 * (setIntValue, setDate, setIsNull, setIsEmpty) or leave it to the caller (setValue, setType).
 * compareTo orders two Variants only when their type codes match, using the numeric, date or
 * string form that the shared type selects.
 */
package com.garlevik;

import com.calvevio.grid.evaluator.ParseException;

import java.util.Date;

public final  class Variant implements Variable {

    private Object value=null;
    private int type= DataTypes.varNull;

    public Variant() {
    }
    public Variant(int value){
        this.value=ObjectConst.getInteger(value);
        this.type=DataTypes.varInteger;
    }

    public String getName() {
        return "VariantData";
    }




    /**
     * Only a null value forces the type to varNull; a non-null value keeps whatever type was
     * already set.
     */
    private void checkValue(){
        if(this.value==null){
            this.type=DataTypes.varNull;
        }
    }

    public Object getValue(boolean cloned) {
        return value;
    }

    public int getType() {
        return type;
    }

    public boolean isConstant() {
        return true;
    }

    /**
     * Empty and NULL are told apart only by the type code, since both require a null value.
     */
    public boolean isEmpty() {
        if(this.value==null && this.type== DataTypes.varEmpty){
            return true;
        }else{
            return false;
        }


    }

    public boolean isNULL() {
        if(this.value==null && this.type==DataTypes.varNull){
            return true;
        }else{
            return false;
        }

    }

    public void parse(Object varData) throws ParseException {

    }

    public void setIsConstant(boolean constant) {

    }

    public void setName(String name) {

    }

    /**
     * The type is not inferred from the object, so callers must follow with setType unless the
     * value is null.
     */
    public void setValue(Object value) {
        this.value=value;
        checkValue();
    }
    public void setIntValue(int value){
        this.value= ObjectConst.getInteger(value);
        this.type= DataTypes.varInteger;

    }

    /**
     * A null value yields -1, the same as a stored -1, so the two cannot be told apart here.
     */
    public int intValue() {
        if(this.value==null){
           return -1;
        }
        return VariableTool.intValue(this.value);
    }

    public double doubeValue() {
        if(this.value==null){
            return -1;
        }
        return VariableTool.doubleValue(this.value);

    }

    public long longValue() {
        if(this.value==null){
            return -1;
        }
        return VariableTool.longValue(this.value);

    }

    /**
     * A null value yields the date parsed from the fixed string instead of going through
     * VariableTool.dateValue.
     */
    public Date dateValue() {
        try {
            if(this.value==null){

                return VariableTool.parseDate("1900-01-01");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return VariableTool.dateValue(this.value);
    }

    public void setDate(Date aDate) {

        this.value=aDate;
        this.type=DataTypes.varDate;
        checkValue();


    }

    public void setType(int type) {
        this.type=type;
    }


    public void setIsNull() {
        this.value=null;
        this.type=DataTypes.varNull;
    }

    public void setIsEmpty() {
        this.value=null;
        this.type=DataTypes.varEmpty;
    }

    /**
     * A nested Variant (type varVariant) is copied recursively into a new instance; every other
     * value is shared by reference with otherObj.
     */
    public void Assign(Variant otherObj) {
        this.type=otherObj.type;
        if(otherObj.type== DataTypes.varVariant){
            value=new Variant();
            ((Variant) value).Assign((Variant) otherObj.value);
        }else{
            this.value = otherObj.value;

        }

    }


    /**
     * A null first argument gives -1 even when the second is also null.
     */
    public static int compareTo(Variant variant1, Variant variant2) {
        if(variant1 == null) {
            return -1;
        }else
        return variant1.compareTo(variant2);
    }

    /**
     * 比较当前变量和obj的大小
     * 如果 this>obj ，返回一个正数
     * 如果 this = obj，返回0
     * 如果 this<obj ，返回一个负数
     * 如果类型不一致，返回-1
     * @param obj aObj
     */
    public int compareTo(Variant obj) {
        if(obj == null) {
            return -1;
        }
        //判断类型是否一致
        if(type != obj.type) {
            return -1;
        }
        // Type codes not handled by the switch leave this at 0, so two values of such a type
        // always compare as equal.
        int Result = 0;

        switch(type) {
            case DataTypes.varEmpty:
            case DataTypes.varNull:

                boolean thisNull = isNULL();
                boolean otherNull = obj.isNULL();
                boolean thisEmpty = isEmpty();
                boolean otherEmpty = obj.isEmpty();

                // Both sides share the type here, so with null values the pair is equal; a side
                // whose value is non-null counts as greater, e.g. this null and obj holding an
                // object gives -1.
                if(thisNull && otherNull) {
                    Result = 0;
                } else if(thisEmpty && otherEmpty) {
                    Result = 0;
                } else if((!otherNull) && (!otherEmpty)) {
                    Result = -1;
                } else if((!thisNull) && (!thisEmpty)) {
                    Result = 1;
                } else if(thisNull && otherEmpty) {
                    Result = 1;
                } else if(otherNull && thisEmpty) {
                    Result = -1;
                }
                break;
            case DataTypes.varInteger:
                //跟整型进行比较


                    int i1 = intValue();
                    int i2 = obj.intValue();
                    Result = VariableTool.compareTo(i1, i2);

                break;
            case DataTypes.varDouble:

                double d1 = doubeValue();
                double d2 = obj.doubeValue();
                Result = VariableTool.compareTo(d1, d2);

                break;
            case DataTypes.varDate:

                // Dates are compared through their long form, so this relies on
                // VariableTool.longValue accepting a Date.
                long l1 = longValue();
                long l2 = obj.longValue();
                Result = VariableTool.compareTo(l1, l2);
                break;

            case DataTypes.varString:
                String str1=this.toString();
                String str2=obj.toString();
                // The case-insensitive result is reduced to -1, 0 or 1, e.g. "abc" against "ABD"
                // gives -1.
                int result=str1.compareToIgnoreCase(str2);

                if(result>0) {
                    Result = 1;
                } else if(result<0) {
                    Result = -1;
                }
                else {
                    Result = 0;
                }
         



                break;



        }

        return Result;
    }

    public String toString(){
        return VariableTool.toString(this.value);
    }

}
