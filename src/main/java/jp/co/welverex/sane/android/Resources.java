/*
 * Holds the constants that AdManager and AdView share: the ad size used for layout, the HTML page
 * template, the script URL template, the manifest key and the ID pattern. Each <{NAME}>
 * placeholder has a matching escaped *_replace_regex and is filled with String.replaceAll.
 */
package jp.co.welverex.sane.android;

/* private class */
class Resources {
  /**
   * Concatenated into the template when the data class is initialized.
   */
  static private int _sdk_ver = 20001;
  static class defs {
    static final int AD_WIDTH = 320;
    static final int AD_HEIGHT = 50;
  }

  static final class data {
    static final String html_template = 
      "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" /><title>Exchanged By Wing It</title>"
      + "<script type=\"text/javascript\">if(typeof cw=='undefined'){cw={};};"
      + "cw.isAPS=true;cw.RTTavailable=true;cw.SDKVer=" +_sdk_ver+ ";var nowimpl=!!Date.now;cw_now=nowimpl?Date.now():+new Date;"
      + "cw_random=cw_now+Math.round(Math.random()*100000000);if(!cw_pageNum)var cw_pageNum=cw_random;"
      + "document.write('<sc'+'ript type=\"text/javascript\" src=\"<{DEFURL}>?_'+cw_random+'\" charset=\"UTF-8\"><\\/scr'+'ipt>');"
      + "</script><style>*{margin:0;padding:0}html,body{width:320px;height:50px;background-color:transparent;}</style></head>"
      + "<body><div id=\"<{DIVID}>\"><script type=\"text/javascript\" charset=\"UTF-8\">cw.adInvoke(\"<{DIVID}>\");</script></div></body></html>";
  }

  static final class string {
    static final String def_url_template = "https://<{SUBDOMAIN}>.ads.adnet.example/cfdr5/cfdr5def3_<{ADID}>_min.js";
    static final String def_url_domain = "<{SUBDOMAIN}>.ads.adnet.example";
    static final String ad_id_name = "CWADID";
    /**
     * Group 1 is "spe" plus five digits, either 00000 or four digits followed by a non-zero digit.
     * An underscore and one digit must follow it.
     */
    static final String ad_id_regex = "(spe([0-9]{4}[1-9]|00000))_[0-9]";
    static final String def_url_replace_regex = "<\\{DEFURL\\}>";
    static final String div_id_replace_regex = "<\\{DIVID\\}>";
    static final String sub_domain_replace_regex = "<\\{SUBDOMAIN\\}>";
    static final String ad_id_replace_regex = "<\\{ADID\\}>";
  }
}
