/*
 * Reads a JSON schema from a raw resource and turns it into SQL statements for DatabaseHelper. The
 * document holds a "tables" array. Each entry has a "name", a "columns" array of name and datatype
 * pairs, and an optional "constraints" array of constraint strings. getCreateTableQueries and
 * getDropTableQueries each return one statement per table, in array order.
 */
package app.database;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableDefinition {

    public JSONObject definition;

    public TableDefinition(Resources resources, int id) throws IOException, JSONException {
        InputStream inputStream = resources.openRawResource(id);
        try {
            // The whole resource is read into one buffer and parsed once; the parsed object is
            // kept in definition for every later call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String jsonString = new String(buffer);
            definition = new JSONObject(jsonString);
        } finally {
            inputStream.close();
        }
    }

    public String[] getCreateTableQueries() throws IOException, JSONException {
        JSONArray tables = definition.getJSONArray("tables");
        StringBuilder builder = new StringBuilder();
        int count = tables.length();
        String[] createTableQueries = new String[count];
        for (int index = 0; index < count; index++) {
            JSONObject table = tables.getJSONObject(index);
            String tableName = table.getString("name");
            JSONArray columns = table.getJSONArray("columns");
            // optJSONArray yields null when a table has no constraints key. A missing columns key
            // or column field instead makes getJSONArray or getString throw JSONException.
            JSONArray columnConstraints = table.optJSONArray("constraints");
            // The builder is shared across tables and emptied before each one.
            builder = builder.replace(0, builder.length(), "");
            StringBuilder builderConstraints = new StringBuilder();
            String strConstraints = "";
            if (columnConstraints != null) {
                int columnConstraintCount = columnConstraints.length();
                for (int ConstraintIndex = 0; ConstraintIndex < columnConstraintCount; ConstraintIndex++) {
                    JSONObject constraintJsonObject = columnConstraints.getJSONObject(ConstraintIndex);
                    String constraint = constraintJsonObject.getString("constraint");
                    builderConstraints.append(constraint);
                    // Commas go only between entries, never after the last one.
                    if (ConstraintIndex < (columnConstraintCount - 1)) {
                        builderConstraints.append(",");
                    }
                }
                strConstraints = builderConstraints.toString();
            }
            // Example: columns a INTEGER and b TEXT with constraint UNIQUE(a) in table t give
            // "CREATE TABLE IF NOT EXISTS t (a INTEGER,b TEXT ,UNIQUE(a) );". Without constraints,
            // the statement ends in "b TEXT  );".
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(tableName);
            builder.append(" (");
            StringBuilder builderColumnDefinitions = new StringBuilder();
            int columnCount = columns.length();
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                JSONObject column = columns.getJSONObject(columnIndex);
                String columnName = column.getString("name");
                String columnDatatype = column.getString("datatype");
                builderColumnDefinitions.append(columnName);
                builderColumnDefinitions.append(" ");
                builderColumnDefinitions.append(columnDatatype);
                if (columnIndex < (columnCount - 1)) {
                    builderColumnDefinitions.append(",");
                }
            }
            builder.append(builderColumnDefinitions.toString());
            builder.append(" ");
            // The comma is added only when constraints exist, so a table without them gets no
            // dangling separator.
            if (strConstraints.length() > 0) {
                builder.append(",");
                builder.append(strConstraints);
            }
            builder.append(" );");
            createTableQueries[index] = builder.toString();
        }

        return createTableQueries;
    }

    public String[] getDropTableQueries() throws JSONException {
        JSONArray tables = definition.getJSONArray("tables");
        StringBuilder builder = new StringBuilder();
        int count = tables.length();
        String[] dropTableQueries = new String[count];
        for (int index = 0; index < count; index++) {
            builder = builder.replace(0, builder.length(), "");
            JSONObject table = tables.getJSONObject(index);
            String tableName = table.getString("name");
            builder.append("DROP TABLE IF EXISTS ");
            builder.append(tableName);
            // Each statement ends in a semicolon and a newline, as in "DROP TABLE IF EXISTS t;".
            // DatabaseHelper skips any statement that contains tbl_AppPreference.
            builder.append(";\n");
            dropTableQueries[index] = builder.toString();
        }

        return dropTableQueries;
    }

}
