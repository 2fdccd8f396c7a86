package co.zalreren.spa;

public final class R {
    private R() {
    }
    
    public static final class drawable {
        public static int unity_static_splash = 2131231709;
        
        private drawable() {
        }
    }
    
    public static final class mipmap {
        public static int app_icon = 2131755008;
        
        private mipmap() {
        }
    }
    
    public static final class string {
        public static int app_name = 2131951651;
        
        private string() {
        }
    }
}
