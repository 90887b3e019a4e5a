/*
 * Names the enterprise table and its five columns as string constants, so queries share one
 * spelling; the data columns hold different content depending on the entry type.
 */
package jp.cybevel.ebookset.cloud.db.enterprise;

/**
 * enterpriseテーブル設定
 */
public class EnterpriseDB {


    //テーブル名
    public static final String TABLE_ENTERPRISE = "enterprise";

    //データ
    public static final String ENTERPRISE_IDX = "enter_idx"; //table index
    public static final String ENTERPRISE_TYPE = "enter_type"; //ebookshelf-photo-hotgon-category
    public static final String ENTERPRISE_MENU = "enter_menu"; //menu id
    public static final String ENTERPRISE_DATA_FST = "enter_data_fst"; //内容データ（photo:path,hotgon:title,category:os_path_before)
    public static final String ENTERPRISE_DATA_SNT = "enter_data_snt"; //内容データ（category:os_path_after)

}
