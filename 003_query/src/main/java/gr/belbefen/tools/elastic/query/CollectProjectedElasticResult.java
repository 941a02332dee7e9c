/*
 * Holds the raw hit maps from a projected query together with the set of column names they cover,
 * as a plain mutable bean.
 */
package gr.belbefen.tools.elastic.query;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectProjectedElasticResult {
    public CollectProjectedElasticResult() {

    }

    public CollectProjectedElasticResult(List<Map> rawData, Set<String> columns) {
        this.rawData = rawData;
        this.columns = columns;
    }

    private List<Map> rawData;

    public List<Map> getRawData() {
        return rawData;
    }

    public void setRawData(List<Map> rawData) {
        this.rawData = rawData;
    }

    private Set<String> columns;

    public Set<String> getColumns() {
        return columns;
    }

    public void setColumns(Set<String> columns) {
        this.columns = columns;
    }

    /**
     * This counts as empty only when both parts are null or empty, so rows without columns, or
     * columns without rows, are not empty.
     */
    public Boolean isEmpty() {
        return (this.rawData == null || this.rawData.isEmpty()) && (this.columns == null || this.columns.isEmpty());
    }
}
