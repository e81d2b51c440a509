package com.pelvalin.tools.misc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Jednoduchý univerzální parser hierarchických polo-textových struktur.
 * <P> 
 *
 * Tuto třídu společně s třídou {@link com.pelvalin.tools.misc.Simco Simco}
 * a konfiguračním souborem v {@link com.pelvalin.tools.misc.Simco Simco}
 * formátu lze velmi dobře použít pro účely katalogizace hierarchických
 * polo-textových struktur. Jako příklad možno uvést např. hierarchické XML
 * soubory nebo výpisy ze syntaktických stromů atp.
 * <P>
 * Příklad použití pro výpis z Cube3D syntaktického stromu.
 * <PRE>
 * Simco sxi = new Simco("cube3d/c3d.cfg.xml");                // Konfurace
 * SimcoParser scp = new SimcoParser();
 * SimcoParser.ParsingContext pctx =
 *   new SimcoParser.ParsingContext(sxi.getCfg(), toParse);   // Parsovaný string.
 * scp.parseBlock(pctx);
 * Map pdata = pctx.getParsedData();
 * System.out.println("Parsed data: "+pdata.toString());
 * </PRE>
 * <BR>kde: <CODE>cube3d/c3d.cfg.xml</CODE> je konfigurační soubor v {@link com.pelvalin.tools.misc.Simco Simco}
 * formátu
 * <PRE>
  &lt;?xml version="1.0" encoding="ISO-8859-2"?&gt;
  &lt;!DOCTYPE xcfg SYSTEM "Scfg.dtd"&gt;
  
  &lt;xcfg&gt;
    
    &lt;block name="element_&trade;" mregexp="^(.+)$"&gt;
      &lt;key&gt;type&lt;/key&gt;
      &lt;eseps&gt; &lt;/eseps&gt;
      &lt;erestore&gt;1&lt;/erestore&gt;
      &lt;block&gt;
        &lt;sregexp&gt; &lt;/sregexp&gt;
        &lt;erestore&gt;1&lt;/erestore&gt;
        &lt;key&gt;name&lt;/key&gt;
        &lt;eseps&gt;({&lt;/eseps&gt;
        &lt;erestore&gt;1&lt;/erestore&gt;
        &lt;ordered&gt;0&lt;/ordered&gt;
        &lt;repeatable&gt;1&lt;/repeatable&gt;
        &lt;block&gt;
          &lt;sregexp&gt; &lt;/sregexp&gt;
          &lt;erestore&gt;1&lt;/erestore&gt;
          &lt;key&gt;value&lt;/key&gt;
          &lt;eseps&gt;={&lt;/eseps&gt;
        &lt;/block&gt;
        &lt;block&gt;
          &lt;sseps&gt;{&lt;/sseps&gt;
          &lt;srestore&gt;1&lt;/srestore&gt;
          &lt;assoc-key&gt;sub-element_{order}&lt;/assoc-key&gt;
        &lt;/block&gt;
      &lt;/block&gt;
    &lt;/block&gt;
    
  &lt;/xcfg&gt;
 * </PRE>
 * a <CODE>toParse</CODE> je parsovaný vstup: 
 * <PRE>
 * aerodynamicProperties&trade; {
 * 		coefficient={
 * 			name={
 * 				value={0.1}
 * 			}
 * 		}
 * }
 * </PRE>
 * <P>
 *
 * V případě úspěšného parsování jsou získaná data obsažena ve struktuře
 * detekované {@link com.pelvalin.tools.misc.Simco Simco} knihovnou, která se získá metodou
 * <CODE>getParsedData()</CODE> třídy {@link com.pelvalin.tools.misc.SimcoParser.ParsingContext}.
 *
 * <P>
 * Např. pro výše uvedené konfigurační a zdrojové soubory {@link com.pelvalin.tools.misc.Simco Simco} knihovna
 * detekuje následující hierarchickou strukturu:
 * <PRE>
	aerodynamicProperties&trade; = {
 		-> coeficient = {
				sub-element_2 = {
					-> name = {
							sub-element_1 = {
									value = 0.1
							}
					}
				}
		}
	}
 * </PRE>
 * <P>
 *
 * @see Simco
 */

public class SimcoParser
{
  /**
   * Parsing kontext.
   *
   */

  public static class ParsingContext
  {
    /**
     * Parent.
     */

    private ParsingContext parent;

    /**
     * Level.
     */

    private int level;

    /**
     * Order.
     */

    private long order;

    /**
     * Config.
     */

    private Map   config;

    /**
     * Block string.
     */

    private String  blockStr;

    /**
     * Current string.
     */

    private String currentStr;

    /**
     * Remainder string.
     */

    private String remainderStr;

    /**
     * Start position.
     */

    private int startPos;

    /**
     * Ending position.
     */

    private int endPos;

    /**
     * Next block positon.
     * Obvykle <EMPH>endPos</EMPH> o jedno větší.
     */

    private int nextPos;

    /**
     * Key.
     */

    private String key;

    /**
     * Associated key.
     */

    private String assocKey;

    /**
     * Data.
     */

    private Map   data;

    /**
     * Základní konstruktor třídy {@link ParsingContext}.
     *
     * <P>
     *
     * @param config cfg strom ve tvaru {@link com.pelvalin.tools.xml.XPathMap XPathMap}.
     * @param toParse vstupní string, který bude parsován.
     */

    public ParsingContext(Map config, String toParse)
    {
      parent = null;
      level = 0;
      order = 0;
      this.config = config;
      blockStr = toParse;
      data = new HashMap();
      currentStr = "";
      remainderStr = blockStr;
      key = null;
      assocKey = null;
      resetPos();
    }

    /**
     * Interní konstruktor třídy {@link ParsingContext}.
     * <P>
     */

    private ParsingContext(ParsingContext parent)
    {
      this.parent = parent;
      level = parent.getLevel()+1;
      // Children of a repeatable block count from 0. Otherwise they continue the parent's order,
      // read through the parent's own config.
      order = parent.cfgHasFeature("repeatable", false) ? 0 : parent.getOrder();
      // The child shares the parent's data map until newDataBranch() is called. updateData()
      // relies on this identity to tell a plain value from a nested map.
      data = parent.getParsedData();
      blockStr = null;
      currentStr = null;
      remainderStr = null;
      key = null;
      assocKey = null;
      resetPos();
    }

    /**
     * Vrátí kontext píšící do části naparsovaných dat určené
     * pro prvek na aktlání parovacích úrovni.
     *
     * <P>
     *
     * @return kontext pro další (podřízený) úroveň parsování.
     */

    public ParsingContext nextLevelContext()
    { return new ParsingContext(this); }

    /**
     * Vytvoří nový datový kontejner naparsovaných dat a zpřístupní ho
     * prostřednictvím metody {@link #getParsedData}.
     *
     * <P>
     *
     */

    public void newDataBranch()
    { data = new HashMap(); }

    /**
     * Reset pozic.
     *
     * <P>
     */

    public void resetPos()
    { startPos = endPos = nextPos = -1; }

    /**
     * Update <B>currentStr</B> a <B>remainderStr</B> z pozic
     * <B>startPos</B> a <B>endPos</B>.
     *
     * <P>
     */

    public void updateStrFromPos()
    {
      if (log.isDebugEnabled())
        log.debug("Startpos:"+startPos+"   Endpos:"+endPos);

      // Positions are relative to the remainder and must already be set by blockFound(). For
      // example, remainder "ab{cd}ef" with start 3, end 5, next 6 gives current "cd" and remainder
      // "ef".
      currentStr = remainderStr.substring(startPos, endPos);
      remainderStr = remainderStr.substring(nextPos);
    }

    /**
     * Setter pro aktulání cfg.
     *<P>
     * @param config aktulání cfg
     */

    public void setConfig(Map config)
    {
      // The cached key and assoc-key belong to the previous config, so they are dropped here.
      this.config=config;
      key = null;
      assocKey = null;
    }

    /**
     * Getter pro rodičovský parsovací kontext.
     *<P>
     */

    public ParsingContext getParent()
    { return parent; }

    /**
     * Getter pro úroveň.
     *<P>
     */

    public int getLevel()
    { return level; }

    /**
     * Inkrementaci pořadí parsovaného prvku.
     *<P>
     */

    public void incOrder()
    { order++; }


    /**
     * Getter pro pořadí parsovaného prvku.
     *<P>
     */

    public long getOrder()
    { return order; }

    /**
     * Vrátí aktuální konfigurační strom.
     *<P>
     */

    public Map getConfig()
    { return config; }

    /**
     * Vrátí hodnotu <I>cfg</I> položky.
     * <P>
     * @param key kluč požadované <I>cfg</I> položky.
     * @return RHS požadované <I>cfg</I> položky.
     */

    public String getCfgValue(String key)
    {
      // An attribute form of the item wins over an element form with the same name.
      String value = (String)config.get("/@"+key);
      if (value == null)
        value = (String) config.get("/"+key+"/text()");
      if (value != null)
      {
        // The two-character escapes written in the config text become the characters they name,
        // with the doubled backslash handled last.
        value = Util.replace(value, "\\n", "\n");
        value = Util.replace(value, "\\r", "\r");
        value = Util.replace(value, "\\t", "\t");
        value = Util.replace(value, "\\\\", "\\");
      }
      return value;
    }

    /**
     * Test booleovské hodnoty <I>cfg</I> položky.
     * <P>
     * <I>cfg</I> položka je považována za <I>true</I> v případě, že nabývá hodnoty "true" (bez ohledu na velikost písmen).
     * <P>
     * @param key kluč požadované <I>cfg</I> položky.
     * @param def default hodnota pro případ, jejíchž položka nemá definovanou hodnotu.
     * @return <I>true</I> nebo <I>false</I>.
     */

    public boolean cfgHasFeature(String key, boolean def)
    {
      String valStr = getCfgValue(key);
      if (valStr == null)
        return def;
      // Boolean.valueOf treats only "true" (any case) as true. Any other text, "1" included,
      // counts as false.
      return Boolean.valueOf(valStr).booleanValue();
    }

    /**
     * Getter pro <I>key</I>, jako klič do výsledné asociativní struktury.
     * <P>
     * V případě potřeby jsou všechny výskyty metačetězce <B>{order}</B>
     * nahrazeny pořadím z rodičovského kontextu.
     *
     * <P>
     *
     * @return vrací specifiký klič pro otisk do asociativní struktury.
     */

    public String getKey()
    {
      // The key is resolved once and cached. {order} is taken from the parent's counter at the
      // first call, so later increments do not change it. setConfig() clears the cache.
      if (key == null)
      {
        key = getCfgValue("key");
        if (parent != null)
          key = Util.replace(key, "{order}", String.valueOf(parent.getOrder()));
      }
      return key;
    }

    /**
     * Getter pro <I>assoc-key</I> klič.
     * <P>
     * V případě potřeby jsou všechny výskyty metačetězce <B>{order}</B>
     * nahrazeny pořadím z rodičovského kontextu.
     * <P>
     * @return vrací specifiký klič pro otisk do asociativní struktury.
     */

    public String getAssocKey()
    {
      if (assocKey == null)
      {
        assocKey = getCfgValue("assoc-key");
        if (parent != null)
          assocKey = Util.replace(assocKey, "{order}", String.valueOf(parent.getOrder()));
      }
      return assocKey;
    }

    /**
     * Getter pro block string.
     *<P>
     */

    public String getBlockStr()
    { return blockStr; }

     /**
      * Setter pro block string.
      *<P>
      * @param bs string del parovaného bloku
      */

    public void setBlockStr(String bs)
    {
       // Parsing of the new block string starts from its beginning, with nothing consumed yet.
       blockStr = bs;
       currentStr = "";
       remainderStr = blockStr;
    }

    /**
     * Getter pro current string.
     *<P>
     */

    public String getCurrentStr()
    { return currentStr; }

    /**
     * Setter pro current string.
     *<P>
     *@param cs nový current string
     */

    public void setCurrentStr(String cs)
    { currentStr = cs; }

   /**
     * Getter pro reminder string.
     *<P>
     */

    public String getRemainderStr()
    { return remainderStr; }

    /**
     * Setter pro reminder string.
     *<P>
     *@param rs nový reminder string
     */

    public void setRemainderStr(String rs)
    { remainderStr = rs; }

    /**
     * Getter pro startPos.
     *<P>
     */

    public int getStartPos()
    { return startPos; }

    /**
     * Setter pro startPos.
     *<P>
     *@param pos nová pozice na které začíná blok
     */

    public void setStartPos(int pos)
    { startPos = pos; }

    /**
     * Getter pro endPos.
     *<P>
     */

    public int getEndPos()
    { return endPos; }

    /**
     * Setter pro endPos.
     *<P>
     *@param pos nová pozice na které končí blok
     */

    public void setEndPos(int pos)
    { endPos = pos; }

    /**
     * Getter pro nextPos.
     *<P>
     */

    public int getNextPos()
    { return nextPos; }

    /**
     * Setter pro nextPos.
     *<P>
     *@param pos nová začínající pozice dalšího bloku (viz. {@link #nextPos})
     */

    public void setNextPos(int pos)
    { nextPos = pos; }

    /**
     * Getter pro aktulání datovou strukturu block/key.
     *<P>
     */

    public Map getParsedData()
    { return data; }

    /**
     * Vrátí asociativní grupu odpovídající klíči <B>assocKey</B>.
     * <P>
     * Hledá se v asociativní struktuře, o úroveň výše, než je aktuální kontext.
     * <P>
     * Pokud by nebyla asociativní grupa nalezena, je vytvořena.
     *
     * @param assocKey klič asociativní grupy
     * @return naparsovaná data uložená pro asociativní grupu <B>assocKey</B>.
     */

    public Map getAssocGroup(String assocKey)
    {
      // Needs a parent. The group is created on first use and shared by every later sibling that
      // has the same assoc-key.
      Map pd=parent.getParsedData();
      Map assocMap = (Map) pd.get(assocKey);
      if (assocMap == null)
      {
        assocMap = new HashMap();
        pd.put(assocKey, assocMap);
      }
      return assocMap;
    }

    /**
     * Uloží aktuální block do výsledné asociativní struktery.
     *
     * <P>
     */

    public void updateData()
    {
      String ak = getAssocKey();
      if (ak != null)
      {          // Block s klauzulí 'assoc-key'
        if (log.isDebugEnabled())
          log.debug("Adding new item ak="+ak+", key="+getKey()+", value="+blockStr);
        if (parent != null)
          ak = Util.replace(assocKey, "{order}", String.valueOf(parent.getOrder()));
        // Uses the cached key field. parseBlock() calls getKey() before updateData(), so the field
        // is filled by then.
        getAssocGroup(ak).put(key, blockStr);
      }
      else
      {          // Block bez klauzule 'assoc-key'
        // Needs a parent context; only contexts made by nextLevelContext() have one.
        Map pd = parent.getParsedData();
        // The data is still the parent's own map, so no branch was made and this block is stored
        // as a plain string. Otherwise its own map is stored under the key.
        if (pd == data)
        {
           if (log.isDebugEnabled())
             log.debug("Adding new item key="+getKey()+", value="+blockStr);
           pd.put(getKey(), blockStr);
        }
        else
        {
           if (log.isDebugEnabled())
             log.debug("Adding new item key="+getKey()+", map="+data);
           pd.put(getKey(), data);
        }
      }
    }
  }

  /**
   * Výjimka během parsování.
   * <P>
   *
   * @see Simco
   */

  public static class ParseException extends Exception
  {
      /**
       * Chybný formát parsovaného bloku.
       */

      public final static int KIND_BADFORMAT=0;

      /**
       * Druh výjimky.
       */

      private int kind;

      /**
       * Parsovací kontext během kterého došlo k výjimce.
       */

      private ParsingContext pctx;

      /**
       * Mimořádný objekt specifický pro jednotlivé druhy výjimek.
       */

      private Object spec;

      /**
       * Základní konstruktor.
       *
       * <P>
       *
       * @param msg chybová hláška.
       * @param kind druh chyby blíže specifikující chybu.
       * @param pctx parsovací kontext během kterého k chybě došlo.
       * @param spec objekt spřesňující chybu.
       */

      public ParseException(String msg, int kind, ParsingContext pctx, Object spec)
      {
        super(msg);
        this.kind = kind;
        this.pctx = pctx;
        this.spec = spec;
      }

      /**
       * Getter kdruhu chyby.
       *
       * <P>
       *
       * @return <B>kind</B>.
       */

      public int getKind()
      { return kind; }

      /**
       * Getter parsovacího kontextu.
       *
       * <P>
       *
       * @return <B>pctx</B>.
       */

      public ParsingContext getParsingContext()
      { return pctx; }

      /**
       * Getter pro mimořádný objekt.
       *
       * <P>
       *
       * @return mimořádný objekt spřesňující výjimku.
       */

      public Object getSpec()
      { return spec; }

      /**
       * Formátování chyby jako string.
       *
       * <P>
       *
       * @return chyba jako string.
       */

      public String toString()
      {
        String contextInfo = "";
        switch (kind)
        {
          case KIND_BADFORMAT:
            contextInfo = "Bad format of block '"+spec+"'";
          break;
        }

        return  "SimcoParser.ParsingException: "+getMessage()+"("+ contextInfo +")";
      }

  }

  /**
   * Konektor pro externí zpracování naparsovaných dat.
   */

  public interface ParsedDataReceiver
  {
    /**
     * Zpracování naparsovaných dat.
     * <P>
     * @param ctx parsovací kontext
     */

    void processData(ParsingContext ctx) throws Exception;
  };

///////////////////////////////////////////////////////////////////////////
//
// Interní funkce parseru.
//
///////////////////////////////////////////////////////////////////////////

  /**
   * Logger.
   */

  private static Logger log = Logger.getLogger(SimcoParser.class);

  /**
   * Datový konektor.
   */

  protected ParsedDataReceiver pdr = null;

  /**
   * Jméno bloku dat asociovaného skonektorem.
   */

  protected String pdrName = null;

  /**
   * Instaluj konektor pro zpracování naparsovaných dat
   *
   * <P>
   *
   * @param pdr konektor pro zpracování naparsovaných dat.
   */

  public void setParsedDataReceiver(ParsedDataReceiver pdr)
  { this.pdr = pdr; }

  /**
   * Instaluj datový konektor.
   * <P>
   * @param pdr konektor pro zpracování naparsovaných dat.
   * @param name jméno bloku dat, pro který je pdr instalován
   */

  public void setParsedDataReceiver(ParsedDataReceiver pdr, String name)
  {
    this.pdr = pdr;
    this.pdrName = name;
  }

  /**
   * Funkce parsování jednoho bloku jako kontinuační Markovův řetez.
   *<P>
   * Pokud je nastaven <B>mregexp</B> a řetězec bloku mu nevyhovuje, vrací <B>false</B>.
   * Jinak rekurzivně parsuje podřízené bloky dle konfigurace (<I>compact</I>,
   * <I>ordered</I>, <I>repeatable</I>) a blok s klíčem uloží do naparsovaných dat
   * nebo předá datovému konektoru.
   * <P>
   *
   * @return Vrací <I>true</I> s naparsováním bylo úspěšné a <I>false</I> jinak.
   * False je vráceno v případě, že nenastalo chyba, ale parsovaný string
   * nevyhověl <mregexp>.
   *
   * @exception ParseException výjimka během parsování kterého k chybě došlo.
   * @exception Exception  systémová výjimka.
   */

  public boolean parseBlock(ParsingContext ctx)throws Exception
  {

    if (log.isDebugEnabled())
      log.debug("Parsing block string: '"+ctx.getBlockStr() + "' LEVEL:"+ctx.getLevel());

    // Test block string vůči regexp <mregexp>.

    String mregexp = ctx.getCfgValue("mregexp");
    // String.matches needs the whole block string to match, not just a part of it.
    if (mregexp != null)
    {
      if (!ctx.getBlockStr().matches(mregexp))
      return false;
    }

    // Inkrementuj pořadí bloku.

    ParsingContext parent = ctx.getParent();
    // The parent's counter is raised before any key of this block is resolved, so the first
    // accepted sibling sees order 1, the second sees 2 (for example "sub-element_2"). Blocks
    // rejected by mregexp do not count.
    if (parent != null)
    {
      parent.incOrder();
    }

    // Komplexní block v souboru se může dekomponovat na řadu jednoduchých nebo komplexních bloků,
    // které jsou mezi sebou evenrutálně separovány.

    boolean ordered = ctx.cfgHasFeature("ordered", true);
    boolean compact = ctx.cfgHasFeature("compact", true);
    boolean repeatable = ctx.cfgHasFeature("repeatable", false);

    // Prefixing both sides with "_" lets the comparison run when either name is null. With no
    // receiver name set, a block with no "name" value also compares equal ("_null" on both sides),
    // so it goes to the receiver.
    boolean send2pdr = pdr!=null && ("_" + pdrName).equals("_" + ctx.getCfgValue("name"));

    // Parsování bloků dole

    List subBlocks = getSubBlocks(ctx);
    if (subBlocks.size()>0)
    {

      // V případě komplexního bloku explicitně vytvoř nový podřízený datový kotejner

      boolean eob=false;

      // Only keyed complex blocks get their own map. Children of an unkeyed block write straight
      // into the inherited map.
      if (ctx.getKey() != null)
      {
        if (log.isDebugEnabled())
        {
          log.debug("Selected pdrName='"+pdrName+"'," +
                    " block name='"+ctx.getCfgValue("name")+"'," +
                    " key='"+ctx.getKey()+"'");
        }
        ctx.newDataBranch();
      }

      // Vypocitej cfg pro sub-parser.

      ParsingContext nctx = ctx.nextLevelContext();

      while (! eob)
      {
        // The length before this pass lets the loop stop when a pass consumed nothing, which
        // prevents endless repetition.
        int lastRestLen = ctx.getRemainderStr().length();
        ParsingContext minctx = null;
        Iterator sbi = subBlocks.iterator();
        while (sbi.hasNext())
        {
          Map sbMap = (Map) sbi.next();
          // Each sub-block gets a fresh child context, so cached keys and positions do not carry
          // over. All of them share ctx as parent, so the order counter lives in ctx.
          nctx = ctx.nextLevelContext();
          nctx.setConfig(sbMap);
          if (compact)
          {
            // In compact ordered mode every sub-block must match in sequence right at the start of
            // the remainder. Any miss aborts the whole parse.
            if (ordered)              // jednoduchý kompaktní blok
            {
              if (blockMatches(ctx, nctx))
              {
                nctx.setBlockStr(ctx.getCurrentStr());
                if (!parseBlock(nctx))
                  throw new ParseException(
                    "Bad format in compact ordered block - mregexp does not match!",
                    ParseException.KIND_BADFORMAT, nctx, nctx.getCfgValue("name"));
              }
              else
                throw new ParseException("Bad format in compact ordered block - block not found!",
                                         ParseException.KIND_BADFORMAT, nctx, nctx.getCfgValue("name"));
            }
            else                      // komplexní kompaktní blok.
            {
              // In compact unordered mode a sub-block that does not match is skipped, and the
              // child's result is ignored.
              if (blockMatches(ctx, nctx))
              {
                nctx.setBlockStr(ctx.getCurrentStr());
                parseBlock(nctx);
              }
            }
          }
          else
          {
            if (ordered)              // Parsování komplexního blokudole klasicky (nekompaktně).
            {
              // In non-compact mode the sub-block may start anywhere in the remainder, and text
              // before its start is dropped.
              if (blockFound(ctx, nctx))
              {
                ctx.updateStrFromPos();
                nctx.setBlockStr(ctx.getCurrentStr());
                parseBlock(nctx);
                // Reset is required because blockFound() only accepts a start earlier than an
                // already recorded one (-1 means none).
                ctx.resetPos();
              }
            }
            else
            {
              // Hledá se blok začínající nejdříve.
              // blockFound() records positions in ctx and accepts only a start earlier than the
              // one recorded, so the last sub-block it accepts is the one starting earliest.
              if (blockFound(ctx, nctx))
                minctx = nctx;
            }
          }
        }
        if (!(compact || ordered))
        {
           if (minctx != null)
           {
             // The cut uses the positions that the last successful blockFound() left in ctx.
             ctx.updateStrFromPos();
             minctx.setBlockStr(ctx.getCurrentStr());
             parseBlock(minctx);
             ctx.resetPos();
           }
        }
        // The loop ends after one pass unless the block is repeatable. A repeatable block also
        // stops on an empty remainder or on a pass that made no progress.
        eob = ! repeatable  || (ctx.getRemainderStr().length() < 1) || (ctx.getRemainderStr().length() == lastRestLen);
      }
    }


    // ==============================================================================
    // Jsem atomární blok s klíčem

    if (ctx.getKey() != null)
    {
       if (log.isDebugEnabled())
       {
         log.debug("Selected pdrName='"+pdrName+"', block name='"+ctx.getCfgValue("name")+"'");
       }

       if (! send2pdr)
       {
         if (log.isDebugEnabled())
           log.debug("Updating data...");
         ctx.updateData();
       }
       else
       {
         if (log.isDebugEnabled())
           log.debug("Processing data with data receiver...");
         pdr.processData(ctx);
       }
    }

    return true;
  }

  /**
   * Funkce slouží jako pomocná funkce pro parsování jednoho bloku jako kontinuační Markovův řetez typu
   * <I>start</I>(R)<I>end.</I>
   * <P>
   *
   * @param pctx parentální parsovací kontext.
   * @param cctx dceřinný parsovací kontext.
   * @exception ParseException výjimka během parsování kterého k chybě došlo.
   * @return Vrací <I>true</I> s naparsováním bylo úspěšné a <I>false</I> jinak.
   */

  public boolean blockMatches(ParsingContext pctx,
                              ParsingContext cctx) throws ParseException
  {
    boolean match=false;

    String newStr = pctx.getRemainderStr();

    // Bypass pro starý model.

    String sseps = cctx.getCfgValue("sseps");
    if (sseps != null)
    {
      // The remainder must not be empty here; charAt(0) throws otherwise. The start separator is a
      // single character from the set.
      match = (sseps.indexOf(newStr.charAt(0)) >= 0);
      if (match)
       if (!cctx.cfgHasFeature("srestore", false))
         newStr = newStr.substring(1);
    }
    else
    {
      String sregexp = cctx.getCfgValue("sregexp");
      if (sregexp != null)
      {
        String[] parts = newStr.split(sregexp, 2);
        // Matches only if sregexp occurs right at the start (empty text before it). For example,
        // remainder " name" with sregexp " " gives parts "" and "name".
        match = parts.length==2 && "".equals(parts[0]);
        if (match)
        {
          if (!cctx.cfgHasFeature("srestore", false))
            newStr = parts[1];
        }

        if (log.isDebugEnabled())
          log.debug("sregexp: '"+sregexp+"': "+match);
      }
      else
        match = true;
    }

    if (match)
    {
       String eseps = cctx.getCfgValue("eseps");
       if (eseps != null)
       {
         int epos=-1;
         for (int i=0; i<eseps.length();i++)
         {
           // The earliest occurrence of any end character ends the block. For example, "name({"
           // with eseps "({" gives end 4, current "name", and remainder "({" with erestore or "{"
           // without.
           int spos = newStr.indexOf(eseps.charAt(i));
           if (spos > -1 && (epos == -1 || spos < epos))
             epos = spos;
         }
         if (epos > -1)
         {
           pctx.setCurrentStr(newStr.substring(0, epos));
           if (cctx.cfgHasFeature("erestore", false))
             pctx.setRemainderStr(newStr.substring(epos));
           else
             pctx.setRemainderStr(newStr.substring(epos+1));
         }
         else
         {
           // With no end character present, the whole rest is the block and nothing remains.
           pctx.setCurrentStr(newStr);
           pctx.setRemainderStr("");
         }
       }
       else
       {
         String eregexp = cctx.getCfgValue("eregexp");
         if (eregexp != null)
         {
           String[] parts = newStr.split(eregexp, 2);
           pctx.setCurrentStr(parts[0]);

           if (parts.length>1)
           {
             if (cctx.cfgHasFeature("erestore", false))
             {

               /**
                 * Wrrrroooonnnnnnng - be careful - eregexp match next time.
                 * Bypass - use matcher.find().
                 */

               String estr = newStr.substring(parts[0].length(), newStr.length() - parts[1].length());
               pctx.setRemainderStr(estr+parts[1]);
             }
             else
               pctx.setRemainderStr(parts[1]);
           }
           else
             pctx.setRemainderStr("");
         }
         else
         {
           String lenStr = cctx.getCfgValue("length");
           if (lenStr != null)
           {
             // A non-numeric length fails with NumberFormatException, not ParseException.
             int len=Integer.parseInt(lenStr);

             try
             {                      // Bez menších sranečků se přejít nedá ;-(
               pctx.setCurrentStr(newStr.substring(0, len));
               pctx.setRemainderStr(newStr.substring(len));
             }
             catch(StringIndexOutOfBoundsException sioobe)
             {
               // A block shorter than the fixed length is reported as a format error against the
               // parent context.
               throw new ParseException("Format error: block string is too short.",
                               ParseException.KIND_BADFORMAT, pctx, pctx.getCfgValue("name"));
             }
           }
           else
           {
             pctx.setCurrentStr(newStr);
             pctx.setRemainderStr("");
           }
         }
       }
    }

    return match;
  }


  /**
   * Funkce slouží jako pomocná funkce pro parsování jednoho bloku jako kontinuační Markovův řetez typu
   * start(R)end.
   * <P>
   *
   * @param pctx parentální parsovací kontext.
   * @param cctx dceřinný parsovací kontext.
   * @exception ParseException výjimka během parsování kterého k chybě došlo.
   * @return Vrací <I>true</I> v případě nastavení <B>pctx.startPos</B>, jinak <I>false</I>.
   */

  public boolean blockFound(ParsingContext pctx,
                            ParsingContext cctx) throws ParseException
  {
    boolean match=false;

    String newStr = pctx.getRemainderStr();

    // odlši split - rozděl řetezec od místa, kam je test nějaké varianty pokračován

    String sseps = cctx.getCfgValue("sseps");
    if (sseps != null)
    {
       // bypass pro starý mechanismus.

       int spos=-1;
       for (int i=0; i<sseps.length(); i++)
       {
         int apos = newStr.indexOf(sseps.charAt(i));
         if (apos > -1 && (spos == -1 || apos < spos))
                spos = apos;
       }
       // A candidate is taken only if it starts before the start already recorded, so several
       // calls without resetPos() keep the earliest one.
       if (spos > -1 && (pctx.getStartPos() == -1 || spos < pctx.getStartPos()))
       {
          match = true;
          if (cctx.cfgHasFeature("srestore", false))
            pctx.setStartPos(spos);
          else
            pctx.setStartPos(spos+1);
       }
    }
    else
    {
      String sregexp = cctx.getCfgValue("sregexp");
      if (sregexp != null)
      {
        String[] parts = newStr.split(sregexp, 2);
        if (parts.length == 2)
        {
           int spos;
           if (cctx.cfgHasFeature("srestore", false))
            spos = parts[0].length();
           else
           spos = newStr.length()-parts[1].length();

           if (pctx.getStartPos() == -1 || spos < pctx.getStartPos())
           {
             match = true;
             pctx.setStartPos(spos);
           }
        }
      }
      else
      {
        match = true;
        pctx.setStartPos(0);
      }
    }

    // Zjisti konec aktuální varianty.

    if (match)
    {
      // The end is searched from the block start, so the offsets found are added back to startPos
      // to make them relative to the remainder.
      newStr=newStr.substring(pctx.getStartPos());
      String eseps = cctx.getCfgValue("eseps");
      if (eseps != null)
      {
        int epos=-1;                    // Test na konec vůči všem separátorům.
        for (int i=0; i<eseps.length();i++)
        {
          int spos = newStr.indexOf(eseps.charAt(i));
          if (spos > -1 && (epos == -1 || spos < epos))
            epos = spos;
        }
        if (epos > -1)
        {
          pctx.setEndPos(pctx.getStartPos()+epos);
          // Without erestore the next block starts one character past the end separator, which
          // skips it.
          pctx.setNextPos(pctx.getEndPos() + (cctx.cfgHasFeature("erestore", false) ? 0 : 1));
        }
        else
        {
          pctx.setEndPos(pctx.getStartPos() + newStr.length());
          pctx.setNextPos(pctx.getEndPos());
        }
      }
      else
      {
        String eregexp = cctx.getCfgValue("eregexp");
        if (eregexp != null)
        {
          String[] parts = newStr.split(eregexp, 2);
          pctx.setEndPos(pctx.getStartPos()+parts[0].length());
          if (parts.length > 1 && !cctx.cfgHasFeature("erestore", false))
          {
            // The next block starts right after the eregexp match, or at the end position when
            // erestore keeps the separator.
            pctx.setNextPos(pctx.getStartPos()+newStr.length()-parts[1].length());
          }
          else
            pctx.setNextPos(pctx.getEndPos());
        }
        else
        {
          String lenStr = cctx.getCfgValue("length");
          if (lenStr != null)
          {
            int len=Integer.parseInt(lenStr);
            pctx.setEndPos(pctx.getStartPos() + len);
            pctx.setNextPos(pctx.getEndPos());
          }
          else
          {
            // Without an end rule the block runs to the end of the remainder.
            pctx.setEndPos(pctx.getRemainderStr().length());
            pctx.setNextPos(pctx.getEndPos());
          }
        }
      }
    }

    return match;
  }

  /**
   * Vrátí list konfiguračních bloků odpovídajících položkám block popisovaného aktuálním konfiguračním blokem.
   * <P>
   *
   * @param ctx parsing context
   */

  public List getSubBlocks(ParsingContext ctx)
  {
     List subBlocks = new Vector();
     boolean found=true;
     // Sub-blocks are looked up as "/block[1]", "/block[2]" and so on. The first missing index
     // ends the list, so blocks after a gap are not returned.
     for (int i=1; found ; i++)
     {
         Map blockMap = (Map) ctx.getConfig().get("/block["+ i +"]");
         found = (blockMap != null);
         if (found)
           subBlocks.add(blockMap);
     }
     return subBlocks;
  }

}
