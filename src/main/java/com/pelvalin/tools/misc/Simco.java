package com.pelvalin.tools.misc;

import com.pelvalin.tools.xml.XPathMap;

import java.io.File;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Konfigurace pro {@link SimcoParser}: XML konfigurační soubor zpřístupněný jako {@link XPathMap}.
 */
public class Simco
{
  /**
   * Konfigurace kořenového elementu.
   */

  protected Map cfg;

  /**
   * Načte konfigurační soubor.
   * <P>
   * @param cfgFileName cesta ke konfiguračnímu souboru.
   */

  public Simco(String cfgFileName) throws Exception
  {
    SAXReader reader = new SAXReader();
    // do not resolve external entities, nor the DTD that the configuration names
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Document document = reader.read(new File(cfgFileName));
    cfg = (Map) new XPathMap(document, null).get("/" + document.getRootElement().getName());
  }

  /**
   * Vrátí konfiguraci kořenového elementu (pro <CODE>&lt;xcfg&gt;</CODE> to, co vrátí
   * <CODE>get("/xcfg")</CODE>), jak ji očekává {@link SimcoParser.ParsingContext}.
   */

  public Map getCfg()
  { return cfg; }
}
