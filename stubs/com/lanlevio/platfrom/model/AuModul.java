package com.lanlevio.platfrom.model;

/**
 * Stand-in for the YZX platform's verify reply: getData().getData() is the URL-encoded JSON the
 * channel's token check answered.
 */
public class AuModul {
    private final Data data;

    public AuModul(String payload) {
        this.data = new Data(payload);
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AuModul{data=" + data.getData() + "}";
    }

    public static class Data {
        private final String data;

        Data(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }
}
