package com.lanveria.gis.mapsource;

import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;

/**
 * BD木 を用いた空間(データ)検索
 */
public class GeoBDSearch {
    /**
     * 全体境界値
     */
    public double[] DataBounds = new double[4];

    /**
     * 拡張データ
     */
    private int[] m_extendData = null;

    /**
     * ルートノード
     */
    private BDNode m_root = null;

    /**
     * データ形式バージョン(1)
     */
    private final int m_version = 1;

    /**
     * BD木を生成します。
     *
     * @param lbX 最小X座標
     * @param lbY 最小Y座標
     * @param rtX 最大X座標
     * @param rtY 最大Y座標
     */
    public GeoBDSearch(double lbX, double lbY, double rtX, double rtY) {
        // The root bounds fix the quadrant grid for the whole tree. Boxes outside them are kept in
        // the root's own list. DataBounds starts inverted (min at MAX_VALUE, max at -MAX_VALUE) so
        // the first insert's min/max replaces it.
        m_root = new BDNode(lbX, lbY, rtX, rtY);
        //データ境界値の初期化
        DataBounds[0] = Double.MAX_VALUE;
        DataBounds[1] = Double.MAX_VALUE;
        DataBounds[2] = -Double.MAX_VALUE;
        DataBounds[3] = -Double.MAX_VALUE;
    }

    /**
     * BD木を生成します。<br>
     * 空間ファイルからBD木をロードする場合に用いる。
     *
     * @param treeFile 空間木ファイルパス
     */
    public GeoBDSearch(String treeFile) throws IOException {
        load(treeFile);
    }

    /**
     * データをクリアします。
     */
    public void clear() {
        // Only the stored entries and children are dropped. The root bounds and DataBounds keep
        // their values.
        m_root.clear();
    }

    /**
     * データを追加します。
     *
     * @param xs  最小X座標
     * @param ys  最小Y座標
     * @param xe  最大X座標
     * @param ye  最大Y座標
     * @param key 主キー
     */
    public void insert(double xs, double ys, double xe, double ye, long key) {
        //座標値整合チェック
        if (xs > xe) {
            // Any two opposite corners are accepted. Node containment and the split logic assume
            // xs <= xe and ys <= ye.
            double tmp = xs;
            xs = xe;
            xe = tmp;
        }
        if (ys > ye) {
            double tmp = ys;
            ys = ye;
            ye = tmp;
        }

        //(境界内の)挿入
        if (m_root.insert(xs, ys, xe, ye, key) == false) {
            //境界外の場合はルートノードに強制挿入
            m_root.insertForce(xs, ys, xe, ye, key);
        }

        //境界値の更新
        DataBounds[0] = Math.min(xs, DataBounds[0]);
        // DataBounds covers every inserted box, including ones forced into the root, so it can
        // reach past the root bounds. remove never shrinks it.
        DataBounds[1] = Math.min(ys, DataBounds[1]);
        DataBounds[2] = Math.max(xe, DataBounds[2]);
        DataBounds[3] = Math.max(ye, DataBounds[3]);
    }

    /**
     * データを削除します。
     *
     * @param key 主キー
     */
    public void remove(long key) {
        // Only the first entry found with this key is removed, so duplicate keys need one call
        // each.
        m_root.remove(key);
    }

    /**
     * 全件を検索します。
     *
     * @param list 検索キーリスト
     * @return 取得データ件数
     */
    public int search(ArrayList<Long> list) {
        // Keys come in node order: a node's own entries first, then its children depth-first.
        list.clear();
        m_root.search(list);
        return list.size();
    }

    /**
     * データを検索します。
     *
     * @param bounds 検索境界値[xs,ys,xe,ye]
     * @param list   検索キーリスト
     * @return 取得データ件数
     */
    public int search(double[] bounds, ArrayList<Long> list) {
        // bounds must hold at least four values, in the order xs, ys, xe, ye.
        return this.search(bounds[0], bounds[1], bounds[2], bounds[3], list);
    }

    /**
     * データを検索します。
     *
     * @param xs   最小X座標
     * @param ys   最小Y座標
     * @param xe   最大X座標
     * @param ye   最大Y座標
     * @param list 検索キーリスト
     * @return 取得データ件数
     */
    public int search(double xs, double ys, double xe, double ye, ArrayList<Long> list) {
        //座標値整合チェック
        if (xs > xe) {
            double tmp = xs;
            xs = xe;
            xe = tmp;
        }
        if (ys > ye) {
            double tmp = ys;
            ys = ye;
            ye = tmp;
        }

        //BD木検索
        list.clear();
        // Edges that only touch count as intersecting, because all comparisons are strict. The
        // list is cleared first, so earlier contents are lost.
        m_root.search(xs, ys, xe, ye, list);
        return list.size();
    }

    /**
     * 拡張データ値を取得します。
     *
     * @param index 拡張データ添字
     * @return 拡張データ値
     */
    public int getExtendData(int index) {
        // A loaded array keeps the length stored in the file, while setExtendData allocates 6
        // slots. An index past the length, or no array at all, reads as 0 and is not stored.
        return ((m_extendData != null && index < m_extendData.length) ? m_extendData[index] : 0);
    }

    /**
     * 拡張データ値を設定します。
     *
     * @param index 拡張データ添字
     * @param value 拡張データ値
     */
    public void setExtendData(int index, int value) {
        //拡張データ確保
        if (m_extendData == null)
            m_extendData = new int[6];

        //拡張データ設定
        if (m_extendData != null && index < m_extendData.length)
            m_extendData[index] = value;
    }

    /**
     * BD木をファイルからロードします。
     *
     * @param filePath ファイルパス
     * @return 正常終了:0
     */
    public int load(String filePath) throws IOException {
        //空間木ファイルオープン
        int stat = -1;
        // Opened read-only, so the file must already exist.
        PlatformRandomAccessFile br = new PlatformRandomAccessFile(filePath, "r");
        try {
            br.seek(0);
            stat = load(br);
        } finally {
            br.close();
        }
        return stat;
    }

    /**
     * BD木をファイルからロードします。
     *
     * @param br 入力ストリーム
     * @return 正常終了:0
     */
    public int load(PlatformRandomAccessFile br) throws IOException {
        // The version is read and discarded; any value is accepted.
        br.readInt();  // バージョン情報

        //拡張データロード
        m_extendData = null;
        // Layout: int version, int count, count ints, then the root node record. A count of zero
        // or less leaves no extended data.
        int dataCount = br.readInt();
        if (dataCount > 0) {
            m_extendData = new int[dataCount];
            for (int n = 0; n < dataCount; n++)
                m_extendData[n] = br.readInt();
        }

        //データ境界値の初期化
        DataBounds[0] = Double.MAX_VALUE;
        // DataBounds is not stored in the file. It is rebuilt from every leaf read below.
        DataBounds[1] = Double.MAX_VALUE;
        DataBounds[2] = -Double.MAX_VALUE;
        DataBounds[3] = -Double.MAX_VALUE;

        //データロード
        m_root = new BDNode(br, DataBounds);

        return 0;
    }

    /**
     * BD木をファイルに保存します。
     *
     * @param filePath ファイルパス
     * @return 正常終了:0
     */
    public int save(String filePath) throws IOException {
        //空間木ファイルオープン
        int stat = -1;
        PlatformRandomAccessFile bw = new PlatformRandomAccessFile(filePath, "rw");
        try {
            bw.seek(0);
            stat = save(bw);
        } finally {
            bw.close();
        }
        return stat;
    }

    /**
     * BD木をファイルに保存します。
     *
     * @param bw 出力ストリーム
     * @return 正常終了:0
     */
    public int save(PlatformRandomAccessFile bw) throws IOException {
        // Writes must mirror load exactly: version, extended-data count, the values, then the node
        // tree.
        bw.writeInt(m_version);  // バージョン情報

        //拡張データ保存
        int dataCount = (m_extendData != null ? m_extendData.length : 0);
        bw.writeInt(dataCount);
        if (m_extendData != null)
            for (int n = 0; n < dataCount; n++)
                bw.writeInt(m_extendData[n]);

        //データ保存
        m_root.save(bw);

        return 0;
    }

    /**
     * BD木ノード
     */
    private class BDNode {
        /**
         * ノード境界値
         */
        public double[] Bounds = {Double.MIN_VALUE, Double.MIN_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};

        /**
         * 子ノードリスト
         */
        public BDNode[] ChildNodes = null;

        /**
         * 格納エンティティ
         */
        public ArrayList<BDLeaf> Entities = new ArrayList<BDLeaf>();

        /**
         * コンストラクタ
         *
         * @param xs 最小X座標
         * @param ys 最小Y座標
         * @param xe 最大X座標
         * @param ye 最大Y座標
         */
        public BDNode(double xs, double ys, double xe, double ye) {
            // Node bounds are set once here. Inserts never grow them.
            Bounds[0] = xs;
            Bounds[1] = ys;
            Bounds[2] = xe;
            Bounds[3] = ye;
        }

        /**
         * コンストラクタ<br>
         *
         * @param br     入力ストリーム
         * @param bounds 格納エンティティ全体境界値
         */
        public BDNode(PlatformRandomAccessFile br, double[] bounds) throws IOException {
            load(br, bounds);
        }

        /**
         * ノードをクリアします。
         */
        public void clear() {
            ChildNodes = null;
            Entities.clear();
        }

        /**
         * データを挿入します。
         *
         * @param xs  最小X座標
         * @param ys  最小Y座標
         * @param xe  最大X座標
         * @param ye  最大Y座標
         * @param key 主キー
         * @return true:挿入した / false:ノード境界外
         */
        public boolean insert(double xs, double ys, double xe, double ye, long key) {
            boolean result = false;
            // Containment is inclusive: a box lying on the node edge still fits, but it must be
            // wholly inside.
            if (xs >= Bounds[0] && xe <= Bounds[2] && ys >= Bounds[1] && ye <= Bounds[3]) {
                //子ノードがある場合
                if (ChildNodes != null) {
                    //子ノードに挿入
                    result = false;
                    // Children are tried in order 0 to 3. A box on a shared edge (for example xe
                    // == cx) goes to the first child that contains it. A box crossing the centre
                    // lines stays in this node.
                    for (BDNode childNode : ChildNodes) {
                        if (childNode.insert(xs, ys, xe, ye, key) == true) {
                            result = true;
                            break;
                        }
                    }

                    //子ノードに入れない場合は、現ノードに設定します。
                    if (result == false) {
                        Entities.add(new BDLeaf(xs, ys, xe, ye, key));
                        result = true;
                    }
                }
                //子ノードがない場合は、自分のリストに格納します。
                else {
                    //現ノードに挿入します。
                    Entities.add(new BDLeaf(xs, ys, xe, ye, key));
                    result = true;

                    //エンティティ数が100を越えたら、4個の子ノードを生成し、エンティティを子ノードに分配します。
                    //(中心で分けられない縮退したノードは分割しません)
                    double cx = (Bounds[0] + Bounds[2]) / 2;
                    double cy = (Bounds[1] + Bounds[3]) / 2;
                    if (Entities.size() > 100 && ((Bounds[0] < cx && cx < Bounds[2]) || (Bounds[1] < cy && cy < Bounds[3]))) {
                        //子ノードを生成します。(現ノードを中心で4分割)
                        // The split happens once, on the 101st entry. After that this node never
                        // splits again and keeps every box that crosses its centre lines.
                        ChildNodes = new BDNode[4];
                        // Quadrants 0 to 3 are lower-left, upper-left, upper-right, lower-right.
                        // For example, bounds (0,0)-(10,10) give cx = cy = 5, and child 1 is
                        // (0,5)-(5,10).
                        ChildNodes[0] = new BDNode(Bounds[0], Bounds[1], cx, cy);
                        ChildNodes[1] = new BDNode(Bounds[0], cy, cx, Bounds[3]);
                        ChildNodes[2] = new BDNode(cx, cy, Bounds[2], Bounds[3]);
                        ChildNodes[3] = new BDNode(cx, Bounds[1], Bounds[2], cy);

                        //エンティティを子ノードに分配します。
                        for (int n = 0; n < Entities.size(); n++) {
                            BDLeaf lf = Entities.get(n);
                            for (BDNode childNode : ChildNodes) {
                                // The children start empty, so a child receiving over 100 of these
                                // entries splits in turn.
                                if (childNode.insert(lf.xs, lf.ys, lf.xe, lf.ye, lf.key) == true) {
                                    //子ノードに格納できたエンティティは現ノードから削除する
                                    Entities.remove(n);
                                    // Stepping back keeps n on the element that moved into the
                                    // removed slot.
                                    n--;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * 節点に強制挿入します。
         *
         * @param xs  最小X座標
         * @param ys  最小Y座標
         * @param xe  最大X座標
         * @param ye  最大Y座標
         * @param key 主キー
         */
        public boolean insertForce(double xs, double ys, double xe, double ye, long key) {
            Entities.add(new BDLeaf(xs, ys, xe, ye, key));
            return true;
        }

        /**
         * データを削除します。
         *
         * @param key 主キー
         */
        public boolean remove(long key) {
            // Children are searched before this node's own list. The result is true on the first
            // match and false if the key is nowhere in the subtree. Emptied children are not
            // merged back.
            boolean result = true;

            if (ChildNodes != null) {
                //子ノードから検索
                for (BDNode childNode : ChildNodes) {
                    if (childNode.remove(key) == true)
                        return result;
                }
            }

            for (int n = 0; n < Entities.size(); n++) {
                BDLeaf lf = Entities.get(n);
                if (lf.key == key) {
                    //発見したら削除して中断
                    Entities.remove(n);
                    return result;
                }
            }

            return false;
        }

        /**
         * 全件を検索します。
         *
         * @param list 主キーリスト(検索結果の格納先)
         */
        public void search(ArrayList<Long> list) {
            //このノードに存在する要素を格納します。
            for (BDLeaf lf : Entities)
                list.add(lf.key);

            //子ノードのエンティティを探索する
            if (ChildNodes != null) {
                // The full scan ignores bounds and visits every node.
                for (BDNode childNode : ChildNodes) {
                    //子ノードのエンティティを探索する
                    childNode.search(list);
                }
            }
        }

        /**
         * 範囲検索します。
         *
         * @param xs   最小X座標
         * @param ys   最小Y座標
         * @param xe   最大X座標
         * @param ye   最大Y座標
         * @param list 主キーリスト
         */
        public void search(double xs, double ys, double xe, double ye, ArrayList<Long> list) {
            //範囲外なら終了
            if (xe < Bounds[0] || xs > Bounds[2] || ye < Bounds[1] || ys > Bounds[3])
                return;

            //子ノードのエンティティを探索する
            if (ChildNodes != null) {
                // The node is skipped only when the query misses its bounds. Child results are
                // listed before this node's own entries.
                for (BDNode childNode : ChildNodes) {
                    //子ノードのエンティティを探索する
                    childNode.search(xs, ys, xe, ye, list);
                }
            }

            //このノードに存在する要素を比較します。
            //非交差条件:(xe < n.xs) || (n.xe < xs) || (ye < n.ys) || (n.ye < ys)
            for (BDLeaf lf : Entities) {
                //交差判定
                if (xe < lf.xs || xs > lf.xe || ye < lf.ys || ys > lf.ye)
                    continue;

                //エンティティ登録
                list.add(lf.key);
            }
        }

        /**
         * BD木ノードをロードします。
         *
         * @param br     入力ストリーム
         * @param bounds 格納エンティティ全体境界値
         */
        public void load(PlatformRandomAccessFile br, double[] bounds) throws IOException {
            //境界値読込み
            for (int n = 0; n < Bounds.length; n++)
                Bounds[n] = br.readDouble();

            //エンティティ読込み
            Entities.clear();
            // Node record: 4 bound doubles, an int leaf count and the leaves, then an int child
            // count and each child record. Children follow depth-first.
            int cnt = br.readInt();
            for (int n = 0; n < cnt; n++)
                Entities.add(new BDLeaf(br, bounds));

            //子ノード読込み
            ChildNodes = null;
            cnt = br.readInt();
            if (cnt > 0) {
                // The child count comes from the file rather than being fixed at 4. Zero or less
                // means a leaf node.
                ChildNodes = new BDNode[cnt];
                for (int n = 0; n < ChildNodes.length; n++)
                    ChildNodes[n] = new BDNode(br, bounds);
            }
        }

        /**
         * BD木ノードを保存します。
         *
         * @param bw 出力ストリーム
         */
        public void save(PlatformRandomAccessFile bw) throws IOException {
            //境界値書出し
            for (int n = 0; n < Bounds.length; n++)
                bw.writeDouble(Bounds[n]);

            //エンティティ書出し
            bw.writeInt(Entities.size());
            // The record order must match BDNode.load: bounds, leaves, child count, children.
            for (BDLeaf lf : Entities)
                lf.save(bw);

            //子ノード書出し
            if (ChildNodes == null) {
                bw.writeInt(0);
            } else {
                bw.writeInt(ChildNodes.length);
                for (BDNode childNode : ChildNodes)
                    childNode.save(bw);
            }
        }
    }

    /**
     * BD木リーフ
     */
    private class BDLeaf {
        public double xs;       //最小X座標
        public double ys;       //最小Y座標
        public double xe;       //最大X座標
        public double ye;       //最大Y座標
        public long key = -1;     //ユーザデータ

        /**
         * コンストラクタ
         *
         * @param xs  最小X座標
         * @param ys  最小Y座標
         * @param xe  最大X座標
         * @param ye  最大Y座標
         * @param key 主キー
         */
        public BDLeaf(double xs, double ys, double xe, double ye, long key) {
            this.xs = xs;
            this.ys = ys;
            this.xe = xe;
            this.ye = ye;
            this.key = key;
        }

        /**
         * コンストラクタ
         *
         * @param br     入力ストリーム
         * @param bounds 格納エンティティ全体境界値
         */
        public BDLeaf(PlatformRandomAccessFile br, double[] bounds) throws IOException {
            load(br, bounds);
        }

        /*
         * BD木リーフをロードします。
         * */
        public void load(PlatformRandomAccessFile br, double[] bounds) throws IOException {
            xs = br.readDouble();
            ys = br.readDouble();
            xe = br.readDouble();
            ye = br.readDouble();
            // Leaf record: four doubles in the order xs, ys, xe, ye, then the long key.
            key = br.readLong();

            //全体境界値の更新
            bounds[0] = Math.min(xs, bounds[0]);
            // The array is shared by every leaf read, so it ends up covering the whole loaded
            // tree.
            bounds[1] = Math.min(ys, bounds[1]);
            bounds[2] = Math.max(xe, bounds[2]);
            bounds[3] = Math.max(ye, bounds[3]);
        }

        /**
         * BD木リーフを保存します。
         */
        public void save(PlatformRandomAccessFile bw) throws IOException {
            bw.writeDouble(xs);
            bw.writeDouble(ys);
            bw.writeDouble(xe);
            bw.writeDouble(ye);
            bw.writeLong(key);
        }
    }

}
