/*
 * Produces the SQLite schema text for the app's local tables. createColumns fills the static
 * columns list, and createTableQuery turns that list into the survey_form table, so createColumns
 * must run first. Each call to createColumns replaces the list, so calling it twice does not
 * duplicate columns. createUpdateColumns and createDynamicTable build the update tables from their
 * arguments alone and do not touch the static list.
 */
package com.elronix.containers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Column lists and CREATE TABLE statements for DatabaseHelper: survey_form holds one TEXT column
 * for every key SurveyForm puts in its form data; the update tables hold the keys the update
 * screens insert.
 */
public class DataContainer {

    /**
     * The list is empty until createColumns runs; before that, createTableQuery yields a table
     * with only Reg_id.
     */
    public static ArrayList<String> columns = new ArrayList<>();

    public static void createColumns() {
        // This first group has 42 columns; with the 60 crop columns and the 46 that follow,
        // survey_form gets 148 TEXT columns after Reg_id.
        columns = new ArrayList<>(Arrays.asList("villageName", "watershedName", "ClassificationOfFarmer", "Cast",
                "housing", "toilet", "IP_BullockCart", "IP_Electricity", "IP_Tractor", "IP_MotorCycle", "IP_Car",
                "IP_Television", "IP_Freeze", "IP_Gas", "NAREGA_CARD", "SourceOfIrrigation",
                "Dw_SourceOfDrinkingWaterInRainySeason", "Dw_SourceOfDrinkingWaterInWinterSeason",
                "Dw_SourceOfDrinkingWaterInSummerSeason", "nameOfHeadOfFamily", "mainOccupation", "alliedOccupation",
                "socialOccupation", "familyMembers", "numberOfRooms", "luc_DryLand", "luc_IrrigatedKharip",
                "luc_IrrigatedRabbi", "luc_IrrigatedSummer", "luc_TemporaryFallow", "luc_PermanentFallow",
                "luc_Orchard", "luc_GivenOnLease", "luc_UsingOnLease", "Ao_Well_1", "Ao_Well_2", "Ao_Well_3",
                "Ao_BoreWell1", "Ao_BoreWell2", "Ao_CommonWell", "Ao_Pond", "Ao_Spring_River"));
        // One group of five columns for each crop row of the form
        for (String crop : new String[]{"KC", "KC2", "KC3", "KC4", "KC5", "RC1", "RC2", "RC3", "SC1", "SC2", "PC1", "PC2"}) {
            for (String field : new String[]{"Area", "ProductionCost", "ProductionQuintal", "MarketPrice", "Use"}) {
                // Columns go crop by crop and then field by field; for example, crop "KC2" with
                // field "MarketPrice" gives DLC_KC2_MarketPrice.
                columns.add("DLC_" + crop + "_" + field);
            }
        }
        columns.addAll(Arrays.asList("LiveStock_Cows", "LiveStock_Buffalo", "LiveStock_Bullock", "LiveStock_Sheep",
                "LiveStock_Goat", "LiveStock_Pouitry", "TotalIncomeOfLifeStock", "TotalManureFromLiveStockTractorLoad",
                "Md_MP_Male", "Md_MP_Female", "Md_MP_Total", "Md_MigrationInLastYear", "Md_Cause",
                "Md_DistanceFromVilageKM", "IP_Other", "MainSourceOfIncome_Rs_year", "SourceOfIncome", "SI_Farming",
                "SI_Wages", "SI_Livestock", "SI_Orchard", "SI_Migration", "SI_NTFP", "SI_Job", "SI_Other", "SI_Total", "LD_Bank",
                "LD_SHG", "LD_PrivateMoneyLender", "LD_Relative_Friend", "LD_MicroFinance", "LD_Other", "SD_Bank",
                "SD_PostOffice", "SD_SHG", "SD_Relative", "SD_InvestmentInProperty", "PGS_Ramai_IndiraAwasYojana",
                "PGS_FarmEquipment", "PGS_Pension_WidowCompensation", "PGS_Antyoday", "PGS_Shravanbal",
                "PGS_CropInsurance", "PGS_BPLcard_AnyTodayCardAPL", "User_id", "Status"));
    }

    public static String createTableQuery() {
        StringBuilder query = new StringBuilder("CREATE TABLE survey_form (Reg_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            // Names are appended without quoting, so each must be a valid SQLite identifier; the
            // list order becomes the column order.
            query.append(", ").append(column).append(" TEXT");
        }
        // The result has the form "CREATE TABLE survey_form (Reg_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, villageName TEXT, …, Status TEXT)".
        return query.append(")").toString();
    }

    /**
     * The keys the update screens insert; photo only for the tables that keep one.
     */
    public static ArrayList<String> createUpdateColumns(boolean hasPhoto) {
        // Six columns, or seven when photo is added at the end.
        ArrayList<String> updateColumns = new ArrayList<>(Arrays.asList("userId", "sysdate", "timef", "timet", "report", "projectId"));
        if (hasPhoto) {
            updateColumns.add("photo");
        }
        return updateColumns;
    }

    public static String createDynamicTable(ArrayList<String> columns, String tableName) {
        // The columns parameter hides the static field, so only the argument's names are used; the
        // table name is inserted unquoted.
        StringBuilder query = new StringBuilder("CREATE TABLE " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            query.append(", ").append(column).append(" TEXT");
        }
        // Every update table gets status and TimeStamp after the given columns, and SQLite fills
        // TimeStamp when an insert leaves it out. For example, createUpdateColumns(false) with
        // "daily_update" gives id, userId, sysdate, timef, timet, report, projectId, status and
        // TimeStamp.
        return query.append(", status TEXT, TimeStamp DATETIME DEFAULT CURRENT_TIMESTAMP)").toString();
    }
}
