/*
 * Pairs a list of selection strings with the set of projected column names, set through the
 * constructor or the setters.
 */
package gr.belbefen.tools.elastic.query;

import java.util.List;
import java.util.Set;

public class CollectProjectionElasticList {
    public CollectProjectionElasticList() {

    }

    public CollectProjectionElasticList(List<String> selections, Set<String> projectedColumns) {
        this.setSelections(selections);
        this.setProjectedColumns(projectedColumns);
    }


    private List<String> selections;

    public List<String> getSelections() {
        return selections;
    }

    public void setSelections(List<String> selections) {
        this.selections = selections;
    }

    private Set<String> projectedColumns;

    public Set<String> getProjectedColumns() {
        return projectedColumns;
    }

    public void setProjectedColumns(Set<String> projectedColumns) {
        this.projectedColumns = projectedColumns;
    }

    /**
     * Unlike CollectProjectedElasticResult, this reports empty when either part is null or empty.
     * A selection list with no projected columns therefore counts as empty.
     */
    public Boolean isEmpty() {
        if (this.selections == null || this.selections.size() == 0 || this.projectedColumns == null || this.projectedColumns.size() == 0) {
            return true;
        }
        return false;
    }
}
