package app.storage;

import com.draranor.bugreport.model.BugReport;

import java.util.ArrayList;

/**
 * Bug reports kept in memory until they are uploaded.
 */
public class ReportBuffer {
    private final ArrayList<BugReport> reports = new ArrayList<>();

    public ArrayList<BugReport> getReports() {
        return reports;
    }
}
