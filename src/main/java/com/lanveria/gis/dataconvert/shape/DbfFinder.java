package com.lanveria.gis.dataconvert.shape;

import java.util.ArrayList;

///<summary>
/// DBF属性値検索インターフェース
///</summary>
public interface DbfFinder
{
    ///<summary>
    /// オフセット値
    ///</summary>
    final ArrayList<Long> seeks = new ArrayList<Long>();

    ///<summary>
    /// 検索状態の取得
    ///</summary>
    boolean isFindCompleted();
    ///<summary>
    /// レコード毎の照合
    ///</summary>
    boolean match(int index, long seek, ArrayList<String> values);
}
