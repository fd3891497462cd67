package dev.cyletro.gpaololp.models;

public class AppData {

    public String key;
    public String value;

    public AppData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public AppData(String key) {
        this.key = key;
    }

    public static class Keys {
        public static final String OFFER_ID = "id";
        public static final String OFFER_LINK = "link";
        public static final String OFFER = "offer";
        public static final String GAME = "game";
        public static final String UTM = "utm";
    }
}
