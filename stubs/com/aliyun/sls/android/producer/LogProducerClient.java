// Stand-in for the Aliyun SLS log service client: logs each record locally instead of sending it.
package com.aliyun.sls.android.producer;

public class LogProducerClient {
    private final String project;
    private final String logStore;

    public LogProducerClient(String project, String logStore) {
        this.project = project;
        this.logStore = logStore;
    }

    public void addLog(Log log) {
        android.util.Log.i("SLS", project + "/" + logStore + " " + log.getContent());
    }
}
