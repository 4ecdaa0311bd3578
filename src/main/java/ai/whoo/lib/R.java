package ai.whoo.lib;

public final class R {
   private R() {

   }

   public static final class color {
      private color() {

      }

      public static final int ic_whoo_background = 2131099757;
   }

   public static final class mipmap {
      private mipmap() {

      }

      public static final int ic_whoo_foreground = 2131689475;
      public static final int ic_whoo_round = 2131689476;
   }

   public static final class raw {
      private raw() {

      }

      public static final int disconnect = 2131820544;
      public static final int incoming = 2131820545;
      public static final int outgoing = 2131820546;
   }
}
