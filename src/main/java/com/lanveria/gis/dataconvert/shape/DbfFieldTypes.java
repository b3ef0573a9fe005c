/*
 * Pairs each DBF field type with the type byte DbfField writes and matches on read.
 */
package com.lanveria.gis.dataconvert.shape;

///<summary>
/// フィールドタイプ
///</summary>
public enum DbfFieldTypes
{
    Character(0x43),
    Date(0x44),
    Float(0x46),
    Decimal(0x4E),
    Logical(0x4C),
    Memo(0x4D);

    public byte Value;
    private DbfFieldTypes(int value)
    {
        this.Value = (byte)value;
    }
}
