/*
 * Keeps a process-wide thesaurus in two static tables: equivClasses holds sets of terms treated as
 * equivalent, and representatives maps a term to its chosen representative. addEquivalence,
 * setAsRepresentative, restoreThesaurus and readDictToThesaurus fill these tables, and
 * storeThesaurus writes them out through the shared pruneDoc document. Text and spreadsheet
 * helpers split delimited text or sheet rows into tables keyed by column letter or header label,
 * and lookups match a keyword, widened to its equivalence class, against those tables. Sheet data
 * also becomes XML models: makeSeSFromSheet writes an SES and schema, and makePeSFromSheet must
 * follow it, restoring that SES and appending one cloned description per row through
 * addMultiAspect. Because the state is static and each restore or store replaces pruneDoc, call
 * order decides which document a method sees.
 */
package com.lanmelio.devs.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class thesaurus extends mergeOps {

    /**
     * Each element is a HashSet of String terms. addEquivalence only adds a term that is not yet
     * an entry, or creates a new class, so on its own it never puts a term in two classes;
     * restoreThesaurus adds whole classes without that check.
     */
    public static HashSet<Object> equivClasses = new HashSet<>();
    /**
     * Maps each term to its representative String. setAsRepresentative fills it for a whole class,
     * and addEquivalence extends it to new members by copying the representative of the term they
     * were joined to.
     */
    public static Hashtable<Object,Object> representatives = new Hashtable<>();

    public thesaurus() {
    }
    
    public static boolean isInEquivClass(HashSet<Object> members,String term) {
      return members.contains(term);
    }
    
    /**
     * Scans every class on each call and returns the first one the iteration meets that holds the
     * term, or null when none does.
     */
    public static HashSet<Object> findEquivClass(String term) {
      for (Iterator it = equivClasses.iterator();it.hasNext();){
        HashSet<Object> members = (HashSet<Object>)it.next();
        if (isInEquivClass(members,term)) //*** could pre-store
          return members;
      }
      return null;
    }
    
    /**
     * Rebuilds the union of all classes on every call, so isEntry and everything built on it cost
     * time proportional to the total number of entries.
     */
    public static HashSet<Object> allEntries() {
      HashSet<Object> all = new HashSet<>();
      for (Iterator it = equivClasses.iterator();it.hasNext();) {
        HashSet<Object> members = (HashSet<Object>)it.next();
        all.addAll(members);
      }
      return all;
    }
    
    public static boolean isEntry(String term) {
      return allEntries().contains(term);
    }
    
    public static boolean areBothEntries(String term,String other) {
      if (isEntry(term) && isEntry(other))
        return true;
      else 
        return false;
    }
    
    /**
     * Both terms must be entries, which guarantees both lookups below return a class; they count
     * as equivalent only when each lies in the other's class. A pair with an unknown term gives
     * false.
     */
    public static boolean areKnownToBeEquivalent(String term,String other) {
      if (!areBothEntries(term,other))
        return false;  
      HashSet<Object> equiv = findEquivClass(term);
      HashSet<Object> equiv1 = findEquivClass(other);
      if (isInEquivClass(equiv,other) && isInEquivClass(equiv1,term))
        return true;
      else
        return false;
    }
    
    /**
     * Also false when either term is not an entry, so a pair with an unknown term is neither known
     * equivalent nor known not equivalent; only two entries in different classes give true.
     */
    public static boolean areKnownNotToBeEquivalent(String term,String other) {
      if (!areBothEntries(term,other))
        return false; 
      HashSet<Object> equiv = findEquivClass(term);
      HashSet<Object> equiv1 = findEquivClass(other);
      if (isInEquivClass(equiv,other) && isInEquivClass(equiv1,term))
        return false;
      else
        return true;
    }
    
    /**
     * A pair of terms that are both entries is rejected by one of the two checks below, so past
     * them at most one of the two is known. Example with classes {car, auto} and {boat, ship}:
     * ("car","auto") prints already known; ("car","boat") prints a contradiction;
     * ("automobile","car") joins automobile to car's class; ("x","y") with neither known creates
     * {x, y}.
     */
    public static void addEquivalence(String term,String other) {
      if (areKnownToBeEquivalent(term,other)) {
        System.out.println("Not Added ---> Known to be  equivalent: "+term+" , "+other);
        return;
      }
      if (areKnownNotToBeEquivalent(term,other)) {
        System.out.println("Not Added ---> Contradition: Known to be not equivalent: "+term+" , "+other);
        return;
      }
      // When term is already an entry, other joins term's class and inherits term's
      // representative, if it has one.
      HashSet<Object> equiv = findEquivClass(term);
      if (equiv != null) {
        if (isInEquivClass(equiv,other))
          return; 
        equiv.add(other);
        if (representatives.get(term) != null)
           representatives.put(other,representatives.get(term)); //*** should check that non-reflexive
      }  
      // If the branch above ran, other now sits in term's class, so this finds the same class;
      // re-adding term changes nothing and the copied representative is the same one. Otherwise
      // term joins other's class, or a new class of both is made when neither was known.
      equiv = findEquivClass(other);
      if (equiv != null){
        equiv.add(term);
        if (representatives.get(other) != null)
           representatives.put(term,representatives.get(other));
      }
      else {
        equiv = new HashSet<>();
        equiv.add(term);
        equiv.add(other);
        equivClasses.add(equiv);
      }
    }
    
    /**
     * Each key/value pair becomes one addEquivalence call in Hashtable enumeration order, so which
     * pair is rejected as a contradiction can depend on that order. Keys and values must be
     * Strings or the casts throw.
     */
    public static void addAll(Hashtable<Object,Object> pairs){
      Enumeration<Object> keys = pairs.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Object val = pairs.get(key);
        String term = (String)key; 
        String other = (String)val; 
        addEquivalence(term,other);
      }
    }
    
    /**
     * null means the term has no representative, whether or not it is an entry.
     */
    public static String getRepresentative(String term) {
      return (String)representatives.get(term);
    }
    
    /**
     * Only terms with a representative appear in the result, and a representative maps to itself.
     * Example: with car and auto both represented by car, {car, auto, boat} gives {car=car,
     * auto=car}.
     */
    public static Hashtable<Object,Object> computeRename(HashSet<Object> terms) {
      Hashtable<Object,Object> renames = new Hashtable<>();
      for (Iterator it = terms.iterator();it.hasNext();) {
        String term = (String)it.next();
        String rep = getRepresentative(term);
        if (rep != null)
          renames.put(term,rep);
      }
      return renames;
    }
    
    /**
     * A class gets its representative once. The first call writes term against every member,
     * including term itself, and a later call for any member only prints "already represented".
     * Example: for class {car, auto}, setAsRepresentative("car") gives car=car and auto=car, and
     * setAsRepresentative("auto") then changes nothing.
     */
    public static void setAsRepresentative(String term) {
      if (!isEntry(term)) {
        System.out.println("Not set --->  not an entry: "+term);
        return;
      }
      if (getRepresentative(term)==null) {
        HashSet<Object> equiv = findEquivClass(term);
        for (Iterator it = equiv.iterator();it.hasNext();) {
           representatives.put((String)it.next(),term);  
        }
      }
      else 
        System.out.println("Not set --->  already represented: "+term);
    }
    
    /**
     * Loads the file into pruneDoc and adds to the current tables without clearing them. Each
     * EquivClass element is read along the path aspectsOfEquivClass, membersMA, member that
     * storeThesaurus writes, taking the entry attribute of every member.
     */
    public static void restoreThesaurus(String xmlFile) {
      pruneOps.restorePruneDoc(xmlFile);
      NodeList nl = pruneDoc.getElementsByTagName("EquivClass");
      for (int i = 0;i < nl.getLength();i++) {
        Element equivClass = (Element)nl.item(i);
        HashSet<Object> equiv = new HashSet<>();
        equivClasses.add(equiv);
        LinkedList<Object> children = pruneOps.getActualChildren(equivClass);
        Element aspectsOfEquivClass = (Element)children.getFirst();
        children = pruneOps.getActualChildren(aspectsOfEquivClass);
        Element membersMA = (Element)children.getFirst();
        children = pruneOps.getActualChildren(membersMA);
        for (int j = 0; j < children.size();j++) {
          equiv.add(((Element)(children.get(j))).getAttribute("entry"));
        }
        // The representative is applied only after the members are in place, because
        // setAsRepresentative needs the term to be an entry and its class to be findable.
        if (equivClass.hasAttribute("Representative"))
          setAsRepresentative(equivClass.getAttribute("Representative"));
      }
    }
          
    /**
     * Replaces pruneDoc and pruneRoot with a fresh document rooted at Thesaurus. It then writes
     * one EquivClass element per class, each holding one member element per term, in the shape
     * restoreThesaurus reads back.
     */
    public static void storeThesaurus(String xmlFile,String dtdFile) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null );
      try {
	DocumentBuilder builder = factory.newDocumentBuilder();  
	pruneDoc = builder.newDocument(); 
        pruneRoot =
            pruneDoc.createElement("Thesaurus"); //create root element
        pruneDoc.appendChild(pruneRoot); //root is document's child
       } 
      catch (ParserConfigurationException pce) {
				pce.printStackTrace(); 
      }
      Element aspectsOfThesaurus = pruneDoc.createElement("aspectsOfThesaurus");
      pruneRoot.appendChild(aspectsOfThesaurus);
			Element equivClassMA = pruneDoc.createElement("EquivClassMA");
			aspectsOfThesaurus.appendChild(equivClassMA); 
      for (Iterator it = equivClasses.iterator();it.hasNext();) {
        Element equivClass = pruneDoc.createElement("EquivClass");
        equivClassMA.appendChild(equivClass);
        Element aspectsOfEquivClass = pruneDoc.createElement("aspectsOfEquivClass");
        equivClass.appendChild(aspectsOfEquivClass);
        Element membersMA = pruneDoc.createElement("membersMA");
        aspectsOfEquivClass.appendChild(membersMA);
        // The class is fetched only after its wrapper elements are built; each pass of the loop
        // consumes exactly one class.
        HashSet<Object> equiv = (HashSet<Object>)it.next();
          for (Iterator iq = equiv.iterator();iq.hasNext();) {
          String mem = (String)iq.next();
          String rep = (String)representatives.get(mem);
          // Every member of a class shares its representative; a class with none stores none.
          if (rep != null)
            equivClass.setAttribute("Representative",rep);
          Element member = pruneDoc.createElement("member");
          membersMA.appendChild(member);
          member.setAttribute("entry",mem);
        }
      }
      // The finished document is written through pruneOps together with the named DTD file.
      pruneOps.writePruneDoc(xmlFile,dtdFile);   
    }
    
    /**
     * Duplicate lines collapse and line order is lost. When reading fails, the stack trace is
     * printed and an empty set is returned instead of a partial one.
     */
    public static HashSet<Object> getLines(String file) {// returns one entry per line
      HashSet<Object> lines = new HashSet<>(); 
      String line;
      try(BufferedReader in = new BufferedReader(new FileReader(file))){
		 while ((line = in.readLine()) != null) {
		   lines.add(line); 
                 }
		}
		catch (IOException e) {
		  e.printStackTrace();
                  return new HashSet<>();
		}
      return lines;
    }
    
    /**
     * Drops every double-quote character and keeps the rest in order; for example, a "b" c becomes
     * a b c.
     */
    public static String removeQuote(String s){
      char[] chars = s.toCharArray();
      String result = "";
      for (int i = 0;i < chars.length;i++) {
        if (chars[i] != '"')
          result += chars[i];
      }
      return result;
    }
    
    /**
     * For each letter, reads the dictionary pairs whose lookup word is in the frequency list,
     * joins each lower-cased, unquoted definition to its lookup word, makes the lookup word the
     * representative and finally stores the thesaurus. For a lookup with two definitions, the
     * first call creates {defn1, lookup} and sets lookup as representative. The second call joins
     * defn2 to that class with the copied representative, and setAsRepresentative then prints
     * "already represented".
     */
    public static void readDictToThesaurus() {
      Set<Object> alpha = stringOps.toEnsembleSet(new String[]{"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"});
      for (Iterator<Object> it = alpha.iterator();it.hasNext();) {
        Hashtable<Object,HashSet<Object>> r = findPairsStartWith((String)it.next());
        Enumeration<Object> e = r.keys(); 
        while (e.hasMoreElements()) {
         Object key = e.nextElement(); 
         HashSet<Object> valSet = r.get(key);
          for (Iterator<Object> ir = valSet.iterator();ir.hasNext();) {
            Object val = ir.next();
            String lookup = (String)key; 
            String defn = (String)val; 
            addEquivalence(removeQuote(defn.toLowerCase()),lookup);
            setAsRepresentative(lookup);
          }
        }
      }
      storeThesaurus("C:/ACTGEN/src/XML/SES/v003/Dictionary.xml","ThesaurusDTD.dtd");
    }
    
    /**
     * The word list is read from disk again on every call, so once per letter in
     * readDictToThesaurus.
     */
    public static Hashtable<Object,HashSet<Object>> findPairsStartWith(String word) {
      HashSet<Object> frequent = getLines("C:/ACTGEN/src/XML/SES/frequent.lst.txt");
      return findPairsStartWith(word,frequent);
    }
    
     /**
      * Lookup words longer than 100 characters are dropped.
      */
     public static Hashtable<Object,HashSet<Object>> findPairsStartWith(String word,HashSet<Object> within) {
      return findPairsStartWith(word,within,100);
    }
    
   /**
    * Returns a Hashtable mapping each dictionary lookup word |lookup| to its set of definitions, where
    * |lookup| starts with |word|, is at most |upperbound| characters long and is a member of the
    * |within| collection (any word is accepted when |within| is empty).
    */
      public static Hashtable<Object,HashSet<Object>> findPairsStartWith(String word,HashSet<Object> within,
              int upperbound) {
      // The dictionary file is picked by the first character of word, so word must be non-empty; a
      // missing file gives an empty table.
      Hashtable<Object,HashSet<Object>> f = new Hashtable<>();
      String firstLetter = word.substring(0,1);
      String file = "C:/ACTGEN/src/XML/SES/v003/wb1913_"+firstLetter+".html";
      File fi = new File(file);
      if (!fi.exists())
        return f;
      String contents = fileHandler.readFromFile(file);
      Pattern p = Pattern.compile("</P>");
      // Entries are the pieces between "</P>" tags, and every period is stripped from each piece
      // before it is parsed.
      String[] sentences = p.split(contents);
      for (String s:sentences) {
       int ind = s.indexOf(".");
       while (ind >= 0) {
         s = s.substring(0,ind)+s.substring(ind+1,s.length());
         ind = s.indexOf(".");
       }
       p = Pattern.compile("</B>");
       // The lookup word is the third part obtained when the text before the first "</B>" is split
       // on ">".
       String[] items = p.split(s);
       String lookup = items[0];
       p = Pattern.compile(">");
       items = p.split(lookup);
       // A piece with fewer than three such parts ends the whole scan and returns what was
       // collected so far; later pieces are not read.
       if (items.length < 3)
         return f;
       lookup = items[2];
       lookup = lookup.toLowerCase();
       if (within.isEmpty() || within.contains(lookup)) {
         // The definition is the text after the italic span. The greedy pattern takes everything
         // from the first "<I>" to the last "</I>" on a line, the first character after it is
         // dropped, and each "&" becomes " and ".
         p = Pattern.compile("(<I>.*</I>)");
         items = p.split(s);
         if (items.length >= 2) {
           String defn = items[1].substring(1,items[1].length());
           defn = defn.replaceAll("&"," and ");
           if ((lookup.length() <= upperbound) && lookup.startsWith(word)) {
             // Several definitions of one lookup word collect into one set, so identical
             // definitions collapse.
             if (f.containsKey(lookup))
               f.get(lookup).add(defn);
             else {
               HashSet<Object> valSet = new HashSet<>();
               valSet.add(defn);
               f.put(lookup,valSet);
             }
	  }
         }
       } 
      }
      return f;
    }
    
      /**
       * Returns whichever lookup word the set iteration yields first, or "" when no lookup starts
       * with s.
       */
      public static String findWordStartWith(String s) {
        Hashtable<Object,HashSet<Object>> f = findPairsStartWith(s);
        HashSet<Object> words = stringOps.toEnsembleSet(f.keySet());
          for (Iterator it = words.iterator();it.hasNext();) {
            return (String)it.next();
          }
        return "";
      } 
      
      public static HashSet<Object> getDefinitionsOf(String word) {
        // With no word-list filter and an upper bound equal to word's length, the length and
        // prefix checks together keep only lookups equal to word. Example: for "bank", "banker" is
        // too long and "bank" is kept. Lookups are lower-cased, so a word with capitals matches
        // nothing.
        Hashtable<Object,HashSet<Object>> r = findPairsStartWith(word,new HashSet<Object>(),word.length());
          HashSet<Object> hs = new HashSet<>();
          Enumeration<Object> e = r.keys(); 
          while (e.hasMoreElements()) {
            Object key = e.nextElement(); 
            hs.addAll(r.get(key));
          }
          return stringOps.toEnsembleSet(hs);
      }
      
      /**
       * The number of distinct definitions found; 0 for a word absent from the dictionary.
       */
      public static int getAmbiguityOf(String word) {
          return getDefinitionsOf(word).size();
      }
      
      /**
       * Same test as getAmbiguityOf(word) > 0.
       */
      public boolean isInDictionary(String word){
        if (getDefinitionsOf(word).size() > 0)
          return true;
        else 
          return false;
      }
        
   /**
    * Returns Hashtable |b| that records, for each ambiguity |amb|, how many keywords of the story file
    * |file| have that ambiguity. The ambiguity of a word is its number of dictionary definitions.
    */
      public static Hashtable<Object,Integer> getAmbiguityDistributionInStory(String file) {
        Hashtable<Object,Integer> b = new Hashtable<>();
        HashSet<Object> es = getKeyWordsInFile(file);
        Iterator<Object> it = es.iterator();
        while (it.hasNext()) {
          String word = (String)it.next();
          // Words with no definitions are not counted. Example: "bank" with 3 definitions, "run"
          // with 3 and "cat" with 1 give {3=2, 1=1}.
          int amb = getAmbiguityOf(word);
          if (amb > 0) {
            if (b.containsKey(amb)) {
              int size = b.get(amb);
              b.put(amb,size+1);
            }
            else b.put(amb,1);
          }
        }
        return b;
      }
      
   /**
    * Returns the average ambiguity of the words counted in Hashtable |b|, which maps each
    * ambiguity to its frequency.
    */
      public static double avgAmbiguity(Hashtable<Object,Integer> b) {
        // Computes the mean of the keys weighted by their counts. Example: {3=2, 1=1} gives (3*2 +
        // 1*1)/3, about 2.33, and an empty table gives 0 instead of dividing by zero. Keys must be
        // Integers for the cast.
        int entries = 0;
        double total = 0;
        Set s = b.keySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {
          Object o = it.next();
          entries += b.get(o);
          total += (Integer)o * b.get(o);
        }
        return entries > 0?total/(double)entries:0;
      } 
      
   /**
    * Removes any determiners from String array |groups|.
    */ 
      public static String[] removeDeterminers(String[] groups) {
          Set<Object> det = stringOps.toEnsembleSet(new String[]{"a","the","an","this","that","these","those","it","A","The","An","This","That","These","Those"});
          // Going through a set drops duplicate words and their original order. Matching is exact
          // and case-sensitive, so capitalised forms are listed separately.
          Set<Object> grps = stringOps.toEnsembleSet(groups);
          grps.removeAll(det);
          return stringOps.toStringArray(grps);
     }
      
   /**
    * Removes any prepositions from String array |groups|.
    */     
      public static String[] removePreps(String[] groups) {
          Set<Object> det = stringOps.toEnsembleSet(new String[]{"for","only","to","via","with","without","within","simply","which","whose","while","where","when","what","who","as","over","and","or","other","per","following","than","then","by","of","on","off","no","same","so","in"});
          // Matching is exact and case-sensitive, and only lower-case forms are listed here.
          Set<Object> grps = stringOps.toEnsembleSet(groups);
          grps.removeAll(det);
          return stringOps.toStringArray(grps);
     }
      
   /**
    * Removes any verbs from String array |groups|.
    */ 
      public static String[] removeVerbs(String[] groups) {
          Set<Object> det = stringOps.toEnsembleSet(new String[]{"shall","will","would","are","being","do","does","be","capable","able"});
          Set<Object> grps = stringOps.toEnsembleSet(groups);
          grps.removeAll(det);
          return stringOps.toStringArray(grps);
     }
      
      /**
       * Starts as an empty set, not null, so getKeyWordsInLine keeps nothing until callers add
       * words to it.
       */
      public static HashSet<Object> keyWords = new HashSet<>();
      
   /**
    * Returns a set of all the "keywords" contained within the file |file|.
    * A keyword is a contiguous non-empty string of characters with no exclamations that is not a determiner, preposition, or verb.
    * Each keyword is lowercase and trimmed.
    */
      public static HashSet<Object> getKeyWordsInFile(String file) {
        HashSet<Object> es = new HashSet<>();
        String contents = fileHandler.readFromFile(file);
        Pattern p = Pattern.compile("!");
        // "!" separates sentences and single spaces separate words. Words are lower-cased and
        // trimmed before the filters run, so a capitalised determiner is removed too.
        String[] sentences = p.split(contents);
        for (int i =0;i < sentences.length;i++) {
         String s = sentences[i]; 
         p = Pattern.compile(" ");
         String[] words = p.split(s);
         for (int j =0;j < words.length;j++) {
          words[j] = words[j].toLowerCase();
          words[j] = words[j].trim();
         }
         words = removeDeterminers(words);
         words = removePreps(words);
         words = removeVerbs(words);
         // Commas, exclamation marks and newlines are stripped only after the filters run, and
         // words left empty are skipped.
         for (int j =0;j < words.length;j++) {
          String word = words[j].trim();
          word = word.replaceAll(",","");//don't care
          word = word.replaceAll("!","");//don't care
          word = word.replaceAll("\n","");//don't care
          word = word.trim();
          if (!word.equals(""))
            es.add(word);
         }
        }
       return es;
      }
      
   /**
    * Returns the lowercase, trimmed words of the string |line| that are contained in |keyWords|
    * (all of them when |keyWords| is null).
    */
      public static Set<Object> getKeyWordsInLine(String line) {
        Pattern p = Pattern.compile(" ");
        String[] words = p.split(line);
        for (int j =0;j < words.length;j++) {
          words[j] = words[j].toLowerCase();
          words[j] = words[j].trim();
        }
        // Going through a set drops duplicate words; the result keeps only words already in
        // keyWords.
        Set<Object> es = stringOps.toEnsembleSet(words);
        if (keyWords == null)
          return es;
        es.retainAll(keyWords);
        return es;
      }
      
      /**
       * The delimiter is a regular expression, so characters such as "|" or "." need escaping.
       * Pattern.split drops trailing empty parts, and each remaining part is trimmed. Example: "x
       * = y==" split on "=" gives ["x", "y"].
       */
      public static String[] breakSentenceIntoParts(String sentence,String delimiter) {
          Pattern p = Pattern.compile(delimiter);
          String[] parts = p.split(sentence);
          for (int j =0;j < parts.length;j++) {
           parts[j] = parts[j].trim();
          }
          return parts;
      }

      /**
       * Maps the letter to a column index, A to 0 up to Z to 25; a lower-case or unknown letter
       * gives "".
       */
      public static String extractColumnFromSentence(String sentence,String letter,String delimiter) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int ind = alphabet.indexOf(letter);
        if (ind > -1) {
          return getPartOfSentence(sentence,ind,delimiter);
        }
        return "";
      }
   /**
    * Returns a Hashtable that records every non-empty string |val| in the i'th position of the
    * sentence |sentence| against the i'th excel column letter |letter|.
    */
      public static Hashtable<Object,Object> makeFunctionFromSentence(String sentence,String delimiter) {
        // Only the first 26 parts can be recorded, and each letter splits the sentence again.
        // Example: "x=y==z" with "=" gives {A=x, B=y, D=z}; C is empty and so left out.
        Hashtable<Object,Object> f = new Hashtable<>();
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i =0; i < alphabet.length();i++) {
          String letter = alphabet.substring(i,i+1); 
          Object val = getPartOfSentence(sentence,i,delimiter);
          if (!val.equals(""))
            f.put(letter,val);
        }
        return f;
      } 

   /** 
    * Returns the i'th part of the sentence, or blank if there is none.
    */
      public static String getPartOfSentence(String sentence,int i,String delimiter) {
          // An out-of-range i, negatives included, gives "" instead of an exception, so callers
          // treat a missing column like an empty one.
          String[] parts = breakSentenceIntoParts(sentence,delimiter);
          if ((i >= 0) && (i < parts.length))
            return parts[i];
          else return "";
      }
      
    public static TreeSet getAllPartsOfSentences(String file,int j,String sentenceDelimiter,String partDelimiter) {
        // Returns the distinct values of column j across all sentences, sorted; sentences too
        // short for column j contribute "". A missing file yields one empty sentence, so the
        // result is {""}.
        HashSet<Object> res = new HashSet<>();
        Hashtable<Object,Integer> b = new Hashtable<>();
        String contents = getContents(file);
        String[] sentences = breakSentenceIntoParts(contents,sentenceDelimiter);
        for (int i = 0; i < sentences.length;i++) {
          String line = sentences[i];
          line = line.trim();
          String item = getPartOfSentence(line,j,partDelimiter);
          if (b.containsKey(item)) {
            int size = b.get(item);
            b.put(item,size+1);
          }
          else b.put(item,1);
          res.add(item);
        }
        return new TreeSet<>(res);
    }
    
     public static Hashtable<Object,Integer> getAllCountsOfPartsOfSentences(String file,int j,String sentenceDelimiter,String partDelimiter) {
        // Same scan as getAllPartsOfSentences, but counts how often each value of column j occurs,
        // "" included.
        Hashtable<Object,Integer> b = new Hashtable<>();
        String contents = getContents(file);
        String[] sentences = breakSentenceIntoParts(contents,sentenceDelimiter);
        for (int i = 0; i < sentences.length;i++) {
          String line = sentences[i];
          line = line.trim();
          String item = getPartOfSentence(line,j,partDelimiter);
          if (b.containsKey(item)) {
            int size = b.get(item);
            b.put(item,size+1);
          }
          else b.put(item,1);
        }
        return b;
    }
    
    public static void printTreeSet(TreeSet ts) {
      Iterator it = ts.iterator();
      while (it.hasNext()) {
        System.out.println(it.next());
      }
    }

    public static void writeTreeSetToFile(TreeSet ts,String file,String heading,Hashtable<Object,Integer> b) {
      // Nothing is written when the set's only value is "", which is what a column absent from
      // every sentence produces. The output is the upper-cased heading, then one line per value
      // prefixed with ">>> ", then the counts table.
      String s = "\n"+heading.toUpperCase();
      if ((ts.size() <2) && ts.first().equals(""))
        return;
      for (Iterator it = ts.iterator();it.hasNext();) {
        s += "\n"+">>> "+it.next();
      }
      fileHandler.writeToFile(file,s+"\n\n"+b);
    }
    
     public static String getContents(String file) {
        // A missing file reads as "", so the splitting callers see one empty sentence instead of
        // failing.
        File fi = new File(file);
        if (!fi.exists()) return "";
        return fileHandler.readFromFile(file);
      }
    
     public static void writeAllPartsToFiles(String file,String folder,String sentenceDelimiter,String partDelimiter) {
        // The first sentence supplies the column headings. It is also counted among the values,
        // because the column scans start at sentence 0. For each of the 26 letters the file is
        // read twice more, and the result goes to folder+file+"Column"+letter+".txt" unless the
        // column is empty everywhere.
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String heading = "";
        TreeSet es;
        String contents = getContents(folder+file);
        String[] sentences = breakSentenceIntoParts(contents,sentenceDelimiter);
        heading = sentences[0];
        
        for (int i =0; i < alphabet.length();i++) {
          String headingi = getPartOfSentence(heading,i,partDelimiter);
          es = getAllPartsOfSentences(folder+file,i,sentenceDelimiter,partDelimiter);
          Hashtable<Object,Integer> b = getAllCountsOfPartsOfSentences(folder+file,i,sentenceDelimiter,partDelimiter);
           writeTreeSetToFile(es,folder+file+"Column"+alphabet.substring(i,i+1)+".txt",headingi,b);
        }
        
 }
  public static LinkedList<Object> makeTable(String file,String folder,String sentenceDelimiter,String partDelimiter) {
        // Builds one map per sentence, heading sentence included, in file order; each map takes
        // column letters to non-empty parts.
        LinkedList<Object> q = new LinkedList<>();
        String contents = getContents(folder+file);
        String[] sentences = breakSentenceIntoParts(contents,sentenceDelimiter);
        for (int i =0; i < sentences.length;i++) {
          q.add(makeFunctionFromSentence(sentences[i],partDelimiter));
        }  
        return q;     
  }
  
  public static LinkedList<Object> makeTableWNames(String file,String folder,String sentenceDelimiter,String partDelimiter) {
        // Builds the same list as makeTable.
        LinkedList<Object> q = new LinkedList<>();
        String contents = getContents(folder+file);
        String[] sentences = breakSentenceIntoParts(contents,sentenceDelimiter);
        for (int i =0; i < sentences.length;i++) {
          q.add(makeFunctionFromSentence(sentences[i],partDelimiter));
        }  
        return q;     
  }
  
  public static Hashtable<Object,Object> makeTableFromSpreadSheet(String thisFolder,String xlsfile){
        // Maps each sheet name to a list of row maps keyed by the sheet's first-row values; a cell
        // is kept only when both its header and its value are non-null. Sheets without data rows
        // are left out. A sheet whose header row is null stops the scan and returns the sheets
        // already done.
        Hashtable<Object,Object> tabFun = new Hashtable<>();
        HSSFWorkbook wb = spreadSheet.getWorkbook(thisFolder+xlsfile);
        for (int i = 0; i < wb.getNumberOfSheets();i++) {
          LinkedList<Object> q = new LinkedList<>();
          HSSFSheet sheet = wb.getSheetAt(i);
          String[] row0 = spreadSheet.getRowValuesForSheet(wb,sheet.getFirstRowNum(),i);
          if (row0 == null)
            return tabFun;
          for (int ii = sheet.getFirstRowNum()+1; ii <= sheet.getLastRowNum();ii++) {
            String[] rowii = spreadSheet.getRowValuesForSheet(wb,ii,i);
            if (rowii != null) {
              Hashtable<Object,Object> f = new Hashtable<>();
              for (int j =0;j < Math.min(row0.length,rowii.length);j++) {
                if (row0[j] != null && rowii[j] != null)
                  f.put(row0[j],rowii[j]);
              }
              q.add(f);
            }  
          }
          if (!q.isEmpty())
            tabFun.put(wb.getSheetName(i),q);
        }
        return tabFun;
  }
  
  public static Hashtable<Object,Object> functionMatch(Hashtable<Object,Object> tomatch,Hashtable<Object,Object> f) {
        // Returns f when every key of tomatch is present in f with an equal value, otherwise null;
        // an empty tomatch matches any f. Example: tomatch {A=x} against {A=x, B=y} returns the
        // latter.
        Enumeration<Object> e = tomatch.keys();
        while (e.hasMoreElements()) {
          Object key = e.nextElement(); 
          Object val = tomatch.get(key);
          boolean found = false;
          Enumeration<Object> ef = f.keys();
          while (ef.hasMoreElements()) {
            Object k = ef.nextElement(); 
            Object v = f.get(k);
            if (key.equals(k) && val.equals(v)) {
              found = true;
              break;
            }
          }
          if (!found)
            return null;
        }
        return f;
  }
  
  public static HashSet<Object> matchInTable(LinkedList<Object> tableOfFns,Hashtable<Object,Object> toMatch) {
      // Rows are gathered in a HashSet, so rows with identical contents collapse into one.
      HashSet<Object> es = new HashSet<>();
      for (Iterator iq = tableOfFns.iterator();iq.hasNext();) {
       Hashtable<Object,Object> fq = (Hashtable<Object,Object>)iq.next();
       Hashtable<Object,Object> res = functionMatch(toMatch,fq);
       if (res != null)
         es.add(fq);
      }
      return es;
  }
  
  public static TreeSet matchInTable(LinkedList<Object> tableOfFns,String keyword,String matchCol,String idCol) {
      // The keyword is widened to its equivalence class, or used alone when it has none. A row
      // matches when its matchCol text contains any of those terms as a substring. Example: with
      // class {car, auto}, keyword "car" collects the idCol values of rows mentioning "car" or
      // "auto", sorted by the TreeSet.
      HashSet<Object> keys = findEquivClass(keyword);
      if (keys == null){
        keys = new HashSet<>();  
        keys.add(keyword);
      }
      HashSet<Object> es = new HashSet<>();
      if (keys.isEmpty()) return new TreeSet<>(es);
      for (Iterator ik = keys.iterator();ik.hasNext();) {
      String equiv = (String)ik.next();
      for (Iterator iq = tableOfFns.iterator();iq.hasNext();) {
       Hashtable<Object,Object> fq = (Hashtable<Object,Object>)iq.next();
       String text = (String)fq.get(matchCol);
       if (text != null && text.indexOf(equiv) >-1) {
         es.add(fq.get(idCol));
       }
      }
      }
      return new TreeSet<>(es);
  }
 
  public static LinkedList<Object> matchInTablePair(LinkedList<Object> tableOfFns,String keyword,String matchCol,String idCol) {
      // Works like the TreeSet version but keeps an (idCol value, text) Pair per match. A row
      // matching two equivalent terms therefore appears twice, and order follows the class and
      // table iteration.
      HashSet<Object> keys = findEquivClass(keyword);
      if (keys == null){
        keys = new HashSet<>();  
        keys.add(keyword);
      }
      LinkedList<Object> q = new LinkedList<>();
      if (keys.isEmpty()) return q;
      for (Iterator ik = keys.iterator();ik.hasNext();) {
      String equiv = (String)ik.next();
      for (Iterator iq = tableOfFns.iterator();iq.hasNext();) {
       Hashtable<Object,Object> fq = (Hashtable<Object,Object>)iq.next();
       String text = (String)fq.get(matchCol);
       if (text != null && text.indexOf(equiv) >-1) {
         q.add(new Pair(fq.get(idCol),text));
       }
      }
      }
      return q;
  }
  
  public static TreeSet getColumn(LinkedList<Object> tableOfFns,String idCol) {
    // Uses idCol as both the match column and the id column with an empty keyword, which indexOf
    // finds in every text, so each row's present idCol value is collected.
    return matchInTable(tableOfFns,"",idCol,idCol);
  }
  
  public static String translate(LinkedList<Object> tableOfFns,String fromAttrColNval,String attrNval
                      ,String toAttrColNval){
    // Each of the three arguments holds two names joined at its first "." and a missing "." makes
    // substring throw. Example: "A.B", "color.red" and "C.D" find a row with A=color and B=red and
    // return its C and D values joined by ".", such as "hue.crimson". With several matching rows,
    // the one taken is whichever the HashSet yields first; no match gives "".
    int ind = fromAttrColNval.indexOf(".");
    String attrCol = fromAttrColNval.substring(0,ind);
    String valCol = fromAttrColNval.substring(ind+1,fromAttrColNval.length());
    ind = attrNval.indexOf(".");
    String attr = attrNval.substring(0,ind);
    String val = attrNval.substring(ind+1,attrNval.length());

    Hashtable<Object,Object> fm = new Hashtable<>();
    fm.put(attrCol,attr);
    fm.put(valCol,val);
    HashSet<Object> es = matchInTable(tableOfFns,fm);
    Iterator it = es.iterator();
    if (it.hasNext()){
      ind = toAttrColNval.indexOf(".");
      String toAttrCol = toAttrColNval.substring(0,ind);
      String toValCol = toAttrColNval.substring(ind+1,toAttrColNval.length());
      Hashtable<Object,Object> f = (Hashtable<Object,Object>)it.next();
      String toAttr = (String)f.get(toAttrCol);
      String toVal = (String)f.get(toValCol);
      return toAttr+"."+toVal;
    }
    else
      return ""; 
  }
  
  public static void makePeSFromTable(String rowName,String thisFolder,String sourceFile) {
    // Restores the SES that makeSeSFromTable writes for the same rowName, so that call must come
    // first. Each "!"-separated row after the first is then filled from its "="-separated columns,
    // labelled by the first row. Labels lose their spaces and pass through removeInvalidXML, and
    // labels equal to "break" are skipped.
    SESOps.restoreSesDoc(thisFolder+"SeSFor"+rowName+"s.xml");
    generatePrunings.writeGenericPESForSchema(thisFolder+rowName+"sInstance.xml",thisFolder+rowName+"sSchema.xsd");
    String contents = getContents(thisFolder+sourceFile);
    String[] sentences = breakSentenceIntoParts(contents,"!");
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    // One map serves every row; each row puts every kept label again, so no value from an earlier
    // row survives into addMultiAspect.
    Hashtable<Object,Object> f = new Hashtable<>();
    for (int ii = 1;ii < sentences.length;ii++){
      for (int i = 0;i < alphabet.length();i++) {
        String letter = alphabet.substring(i,i+1);
        String label = extractColumnFromSentence(sentences[0],letter,"=");
        label = label.replaceAll(" ","");
        label = removeInvalidXML(label);
        if (!label.equals("") && !label.equals("break")) {
          String entryAtRowiiNColumnLetter = extractColumnFromSentence(sentences[ii],letter,"=");
          f.put(label,entryAtRowiiNColumnLetter);
        }  
      }
    addMultiAspect("setOf"+rowName,f);
   }
    // The template description that each row was copied from is not a row.
    Element multiAsp = pruneOps.getElementOccurrence("setOf"+rowName+"s-multMultiAsp");
    if (pruneOps.getActualChildren(multiAsp).size() > 1)
      multiAsp.removeChild((Element)pruneOps.getActualChildren(multiAsp).getFirst());
    pruneOps.writePruneSchemaDoc(thisFolder+rowName+"sInstance.xml",thisFolder+rowName+"sSchema.xsd");

  }
  
  public static sesRelation makeSeSFromTable(String rowName,String thisFolder,String file,String[] entities){
    // Builds the tree setOf<rowName>s, its multi-aspect, <rowName>Description and
    // <rowName>DescriptionstructDec, then one entity per heading label of the first "!"-separated
    // sentence, each with a string-valued text variable. makePeSFromTable and
    // addEntitiesToSeSFromTable rely on these exact names.
    sesRelation ses = new sesRelation();
    ses.setRoot("setOf"+rowName+"s"); 
    ses.addMultiAspectToEntity("setOf"+rowName+"s-multMultiAsp","setOf"+rowName+"s");
    ses.addEntityToMultiAspect(rowName+"Description","setOf"+rowName+"s-multMultiAsp");
    ses.addAspectToEntity(rowName+"DescriptionstructDec",rowName+"Description");

    String contents = getContents(thisFolder+file);
    String[] sentences = breakSentenceIntoParts(contents,"!");
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    for (int i = 0;i < alphabet.length();i++) {
      String letter = alphabet.substring(i,i+1);
      String label = extractColumnFromSentence(sentences[0],letter,"=");
      label = label.replaceAll(" ","");
      label = removeInvalidXML(label);
      if (!label.equals("") && !label.equals("break")) {
         ses.addEntityToAspect(label,rowName+"DescriptionstructDec");
         ses.addVarToEntity("text",label);
         ses.addRangeToVar("string",label+".text");
       }  
    }
    addEntitiesToSeSFromTable(entities,ses,thisFolder);
    ses.printTree();
    SESOps.writeSesDoc(thisFolder+"SeSFor"+rowName+"s.xml");
    sesToGenericSchema.writeSchemaToXML(thisFolder+rowName+"sSchema");
    return ses;
  }
  
  public static void addEntitiesToSeSFromTable(String[] entities,sesRelation ses,String thisFolder){
    // Takes the description entity as the first entity under the root's multi-aspect and uses its
    // first aspect. Each extra entity is added there with its own string text variable, the same
    // shape as the heading entities.
    String setOfRowNames = ses.rootEntityName;
    Object rowNameDescription = ses.multiAspectHasEntity().get(setOfRowNames+"-multMultiAsp").iterator().next();
    String rowNameDescriptionstructDec = (String)ses.entityHasAspect().get(rowNameDescription).iterator().next();
    for (int i =0;i < entities.length;i++) {
         ses.addEntityToAspect(entities[i],rowNameDescriptionstructDec);
         ses.addVarToEntity("text",entities[i]);
         ses.addRangeToVar("string",entities[i]+".text");
    }
    ses.printTree();
  }

  public static void makeSeSFromAllSheets(String rowName,String thisFolder,String xlsfile){
      HSSFWorkbook wb = spreadSheet.getWorkbook(thisFolder+xlsfile);
      // Sheet i gets rowName plus its index, so "Row" becomes "Row0", "Row1" and so on;
      // makePeSFromAllSheets uses the same suffixes, so the two pair up.
      for  (int i  = 0 ; i < wb.getNumberOfSheets();i++) {
          makeSeSFromSheet(i,rowName+""+i,thisFolder,xlsfile,new String[]{});
      }
  }
    public static sesRelation makeSeSFromSheet(String rowName,String thisFolder,String xlsfile){
        return makeSeSFromSheet(0,rowName,thisFolder,xlsfile,new String[]{});
    }

  public static sesRelation makeSeSFromSheet(int sheetNo,String rowName,String thisFolder,String xlsfile,String[] entities){
    // Works like makeSeSFromTable, but names start from the sheet name plus rowName and the labels
    // come from row 0 of the sheet, with spaces removed. A null header row returns the bare tree
    // without writing any files.
    HSSFWorkbook wb = spreadSheet.getWorkbook(thisFolder+xlsfile);
    sesRelation ses = new sesRelation();
    ses.setRoot(wb.getSheetName(sheetNo)+rowName+"s"); 
    ses.addMultiAspectToEntity(wb.getSheetName(sheetNo)+rowName+"s"+"-multMultiAsp",wb.getSheetName(sheetNo)+rowName+"s");
    ses.addEntityToMultiAspect(rowName+"Description",wb.getSheetName(sheetNo)+rowName+"s"+"-multMultiAsp");
    ses.addAspectToEntity(rowName+"DescriptionStructDec",rowName+"Description");

    String[] rows = spreadSheet.getRowValuesForSheet(wb, 0, sheetNo);//read first row
    if (rows == null) return ses;
    for (int i = 0;i < rows.length;i++) {
      String label = rows[i];
      if (label != null ) {
        label = label.replaceAll(" ","");
        if (!label.equals("")) {
         ses.addEntityToAspect(label,rowName+"DescriptionStructDec");
         ses.addVarToEntity("text",label);
         ses.addRangeToVar("string",label+".text");
       }
      }
    }
    addEntitiesToSeSFromTable(entities,ses,thisFolder);
    SESOps.writeSesDoc(thisFolder+"SeSFor"+wb.getSheetName(sheetNo)+rowName+"s.xml");
    sesToGenericSchema.writeSchemaToXML(thisFolder+wb.getSheetName(sheetNo)+rowName+"sSchema");
    return ses;
  }
      
  public static void makePeSFromAllSheets(String rowName,String thisFolder,String xlsfile){
      HSSFWorkbook wb = spreadSheet.getWorkbook(thisFolder+xlsfile);
      // Walks every sheet with the same index suffixes as makeSeSFromAllSheets, whose output each
      // call restores.
      for  (int i  = 0 ; i < wb.getNumberOfSheets();i++) {
          makePeSFromSheet(i,rowName+""+i,thisFolder,xlsfile);
      }
  }
  
  public static String makePeSFromSheet(String rowName,String thisFolder,String sourceFile) {
       return makePeSFromSheet(0,rowName,thisFolder,sourceFile);
  }

  public static String makePeSFromSheet(int sheetNo,String rowName,String thisFolder,String sourceFile) {
    // Returns the instance file name relative to thisFolder. Rows 1 through the last row are read
    // and null rows are skipped; each row gets a fresh map from cleaned label to cleaned cell
    // text.
    HSSFWorkbook wb = spreadSheet.getWorkbook(thisFolder+sourceFile);
    String filenm = thisFolder+"SeSFor"+wb.getSheetName(sheetNo)+rowName+"s.xml";
    // Reads the SES file that makeSeSFromSheet writes for the same sheet and rowName, so that must
    // run first.
    SESOps.restoreSesDoc(filenm);
    generatePrunings.writeGenericPESForSchema(thisFolder+wb.getSheetName(sheetNo)+rowName+"sInstance.xml",thisFolder+wb.getSheetName(sheetNo)+rowName+"sSchema.xsd");
    HSSFSheet sheet = wb.getSheetAt(sheetNo);
    String[] rows0 = spreadSheet.getRowValuesForSheet(wb, 0, sheetNo);
    for (int i = 1; i <= sheet.getLastRowNum();i++) {
       String[] rowsi = spreadSheet.getRowValuesForSheet(wb, i, sheetNo);
       if (rowsi != null) {
         Hashtable<Object,Object> f = new Hashtable<>();
         for (int ii = 0;ii < rowsi.length;ii++) {
           // The header row must exist. Labels are taken by position; a cell beyond the header has
           // no label.
           String label = ii < rows0.length ? rows0[ii] : null;
           if (label != null) {
             label = label.replaceAll(" ","");
             label = removeInvalidXML(label); 
             if (!label.equals("") && rowsi[ii] != null)  {
               String entryAtRowiiNColumnLetter = rowsi[ii];
               if (entryAtRowiiNColumnLetter == null) entryAtRowiiNColumnLetter = "";
               else entryAtRowiiNColumnLetter = removeInvalidXML(entryAtRowiiNColumnLetter);
               entryAtRowiiNColumnLetter = entryAtRowiiNColumnLetter.replaceAll("\""," ");//xml can't handle quotes in text
               f.put(label,entryAtRowiiNColumnLetter);
             }
           }  
         }
       // Each row appends a clone of the template description filled from f.
       addMultiAspect(wb.getSheetName(sheetNo)+rowName,f);
       }
    }
    // The template description that each row was copied from is not a row.
    Element multiAsp = pruneOps.getElementOccurrence(wb.getSheetName(sheetNo)+rowName+"s-multMultiAsp");
    if (pruneOps.getActualChildren(multiAsp).size() > 1)
      multiAsp.removeChild((Element)pruneOps.getActualChildren(multiAsp).getFirst());
    pruneOps.writePruneSchemaDoc(thisFolder+wb.getSheetName(sheetNo)+rowName+"sInstance.xml",thisFolder+wb.getSheetName(sheetNo)+rowName+"sSchema.xsd");
   return wb.getSheetName(sheetNo)+rowName+"sInstance.xml";
  }
  
  /**
   * Appends to the multi-aspect of |sheetRowName| a copy of its first description, whose children
   * get their "text" attributes from |f| by node name.
   */
  public static void addMultiAspect(String sheetRowName,Hashtable<Object,Object> f) {
    Element setOfRowNamesmultMultiAsp = pruneOps.getElementOccurrence(sheetRowName+"s-multMultiAsp");
    LinkedList<Object> rowNameDescriptions = pruneOps.getActualChildren(setOfRowNamesmultMultiAsp);

    // Records the number of descriptions before this append, template included, and every call
    // overwrites it. After n rows it reads n, which matches the child count once the caller
    // removes the template.
    setOfRowNamesmultMultiAsp.setAttribute("numContainedIn"+sheetRowName+"s",rowNameDescriptions.size()+"");
    Element rowNameDescription = null;
    // Takes the first description, which is the template; the list must be non-empty or the clone
    // below fails.
    for (Iterator it = rowNameDescriptions.iterator();it.hasNext();) {
      rowNameDescription = (Element)it.next();
      break;
    }
    // A deep clone, so the template keeps its own values for the rows that follow.
    Element newReq = (Element)rowNameDescription.cloneNode(true);
    // The path to the value elements, first child and then its first child, follows the
    // Description, aspect, entities shape built from the SES.
    Element aspectsOfRowNameDescription = (Element)pruneOps.getActualChildren(newReq).getFirst();
    Element rowNameDescriptionstructDec = (Element)pruneOps.getActualChildren(aspectsOfRowNameDescription).getFirst();
    LinkedList<Object> q = pruneOps.getActualChildren(rowNameDescriptionstructDec);
    for (Iterator iq = q.iterator();iq.hasNext();) {
     Element ch = (Element)iq.next();
     String chsNm = ch.getNodeName();
     // Each value element is matched to f by its node name, which is the cleaned header label.
     String value = (String)f.get(chsNm);
     if (value != null)
       value = removeInvalidXML(value);
     ch.setAttribute("text",value);
    }
    setOfRowNamesmultMultiAsp.appendChild(newReq);
  }
      
public static HashSet<Object> gatherMicroSeSNGenDEVS(String thisFolder,String rowName) {
      // Concatenates the text of every SESMicroRepresentation element in the row instance with no
      // separator and splits it on ";" into sentences for natLangToSes. It then writes the
      // resulting SES, its schema and a generic instance, and returns the SES entity names.
      sesRelation ses = new sesRelation();
      pruneOps.restorePruneDoc(thisFolder+rowName+"sInstance.xml");
      LinkedList<Object> q = XMLToDom.getElementOccurrences(pruneOps.pruneDoc,"SESMicroRepresentation");
      String contents = "";
      for (Iterator it = q.iterator();it.hasNext();) {
      Element el = (Element)it.next();
      contents += el.getAttribute("text");
      }
      if (contents != null) {
        Pattern p = Pattern.compile(";");
        String[] sentences = p.split(contents);
        ses = natLangToSes.transform(sentences);
        ses.printTree();
        ses.writeSesDoc(thisFolder+rowName+"SES.xml");
        sesToGenericSchema.writeSchemaToXML(thisFolder+rowName+"Schema");
        generatePrunings.writeGenericPESForSchema(thisFolder+rowName+"ModelInst.xml",thisFolder+rowName+"Schema.xsd");
      }
      return ses.entityNames;
    }


public static void gatherFDDEVS(String thisFolder,String rowName,HashSet<Object> components) {
      // Groups each FDDEVSRepresentation text under a component whose name it starts with.
      // continue f1 stops at the first such component in set order, and texts matching none are
      // left out. Example: with components {Pump, Valve}, "Pump sends water" lands under Pump. The
      // grouping is printed as key/value lines and not returned.
      Hashtable<Object,HashSet<Object>> r = new Hashtable<>();
      pruneOps.restorePruneDoc(thisFolder+rowName+"sInstance.xml");
      LinkedList<Object> q = XMLToDom.getElementOccurrences(pruneOps.pruneDoc,"FDDEVSRepresentation");
      String contents = "";
     f1:  for (Iterator it = q.iterator();it.hasNext();) {
      Element el = (Element)it.next();
      String fddevsDesc = el.getAttribute("text");
      contents += fddevsDesc;
      for (Iterator ic = components.iterator();ic.hasNext();) {
        String comp = (String)ic.next();
        if (fddevsDesc.startsWith(comp)) {
          if (r.containsKey(comp))
            r.get(comp).add(fddevsDesc);
          else {
            HashSet<Object> valSet = new HashSet<>();
            valSet.add(fddevsDesc);
            r.put(comp,valSet);
          }
        continue  f1;
        }
      }
      }
      String s1 = "";
      Enumeration<Object> e = r.keys(); 
      while (e.hasMoreElements()) {
       Object key = e.nextElement(); 
       HashSet<Object> valSet = r.get(key);
       Iterator<Object> iv = valSet.iterator();
       while (iv.hasNext()) {
        Object val = iv.next();
        s1 += "key = "+key.toString()+" ,value = "+val.toString()+"\n";  
       }
      }
      System.out.println(s1);
}
    
/**
 * Returns the comma-prefixed IDs of all row descriptions whose FDDEVS representation mentions |atomName|.
 */
public static String doTraceBackToPES(String thisFolder,String spreadSheetNm,String pesXml,String atomName) {
      String reqs = "";
      pruneOps.restorePruneDoc(thisFolder+pesXml);
      // The element name follows the naming makeSeSFromSheet uses when rowName is spreadSheetNm +
      // "Row".
      NodeList rowDescDecs = pruneOps.pruneDoc.getElementsByTagName(spreadSheetNm+"RowDescriptionStructDec");
      // Checks each row description twice: first whether any FDDEVSRepresentation child's text
      // contains atomName, case-sensitively, and if so, appends every ID child's text with a
      // leading comma. Example: matching rows with IDs R1 and R2 give ",R1,R2" in document order.
      for (int i = 0;i < rowDescDecs.getLength();i++) {
       Element rowDescDec = (Element)rowDescDecs.item(i);
       LinkedList<Object> q = pruneOps.getActualChildren(rowDescDec);
       boolean nameFound = false;
       for (Iterator it = q.iterator();it.hasNext();) {
         Element ch = (Element)it.next();
         if (ch.getNodeName().equals("FDDEVSRepresentation")) {
           String s = ch.getAttribute("text");
           if (s.contains(atomName))
             nameFound = true;
         }
       }
       if (nameFound) {         
         for (Iterator it = q.iterator();it.hasNext();) {
           Element ch = (Element)it.next();
           if (ch.getNodeName().equals("ID")) {
             reqs += ","+ch.getAttribute("text");
           }
         }
       }
       }
return reqs;
}

public static void makeSesNPeSFromSheet(String thisFolder,String spreadSheetNm) {
     // The SES comes first, because makePeSFromSheet restores the file this call writes; only
     // sheet 0 is used.
     makeSeSFromSheet(spreadSheetNm+"Row",thisFolder,spreadSheetNm+".xls");
     makePeSFromSheet(spreadSheetNm+"Row",thisFolder,spreadSheetNm+".xls");
}


public static String getPeSNameFromSheet(String thisFolder,String spreadSheetNm) {
    HSSFWorkbook wb = spreadSheet.getWorkbook(thisFolder+spreadSheetNm+".xls");
    // Builds the same name makePeSFromSheet returns for sheet 0 with rowName spreadSheetNm +
    // "Row".
    return wb.getSheetName(0)+spreadSheetNm+"RowsInstance.xml";
}

public static String makeQuoteMark(){
            // Builds a one-character string from char code 34; removeInvalidXML and
            // removeOldInvalidXML both use it as a key.
            char ca = (char)(34);
            String r = "";
            r += ca;
            return r;
}

public static String removeOldInvalidXML(String text){
     // Replaces each listed string with a space. Each string is applied as a regular expression in
     // unspecified set order, and the duplicate entry collapses in the set.
     HashSet<Object> inval = new HashSet<>();
     inval.add("&");
     inval.add("'");
     inval.add("<");
     inval.add(">");
     inval.add("'");
     inval.add(",");
     inval.add("\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u20ac\ufffd");//should be dash 
     inval.add(":");//should be dash from ( word, ...etc). 
     inval.add("&lt;-&gt");
     inval.add(" ");
   inval.add("\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2");
   inval.add( makeQuoteMark() );
   inval.add("\u00c3\u00a2\u00e2\u201a\u00ac\u00ef\u00bf\u00bd");
   inval.add("\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u201c");
   inval.add("\u00c3\u00a2\u00e2\u20ac\u00a0\u00e2\u20ac\u2122");
   inval.add("\u00c3\u00a2\u00e2\u20ac\u00a0\u00e2\u20ac\u2122");
   inval.add("\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u20ac\u0153");
   inval.add("\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6.");
     for (Iterator it = inval.iterator();it.hasNext();) {
      String s = (String)it.next();
      text = text.replaceAll(s," ");
     }
 return text;
}

public static String removeInvalidXML(String text){
     // Values are also used as replaceAll replacements, so "$" or "\" in them would be special. A
     // "." inside a key matches any character, not only a period.
     Hashtable<Object,Object> inval = new Hashtable<>();//whats in replacement  
     inval.put("&"," and ");
     inval.put("'","'");
     inval.put("<"," less than ");
     inval.put(">","greater than");
     inval.put("'","'");
     inval.put(",", " ");
     inval.put("\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u20ac\ufffd","-");//should be dash 
     inval.put(":","-");//should be dash from ( word, ...etc). 
     inval.put("&lt;-&gt"," ");
   inval.put("\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2","'");
   inval.put(makeQuoteMark()," ");
   inval.put("\u00c3\u00a2\u00e2\u201a\u00ac\u00ef\u00bf\u00bd"," ");
   inval.put("\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u201c"," ");
   inval.put("\u00c3\u00a2\u00e2\u20ac\u00a0\u00e2\u20ac\u2122","-");
   inval.put("\u00c3\u00a2\u00e2\u20ac\u00a0\u00e2\u20ac\u2122","-");
   inval.put("\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u20ac\u0153","-");
   inval.put("\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6.","...");
     // Keys are applied as regular expressions in Hashtable enumeration order, which is
     // unspecified, so a key that contains another key, such as "&lt;-&gt" containing "&", may
     // already be rewritten before it is tried. Duplicate keys keep only their last value.
     for (Enumeration<Object> e = inval.keys(); e.hasMoreElements();) {
      Object key = e.nextElement(); 
      Object val = inval.get(key);
      String s = (String)key;
      text = text.replaceAll(s,(String)val);
     }
 return text;
}

public static String replaceParen(String x){// replaces only the first occurrence of each bracket
     // Matching here is literal, not a regular expression. Example: "a[1][2]" becomes "a_1_[2]".
     HashSet<Object> es = new HashSet<>();
     es.add("[");
     es.add("]");
     for (Iterator it = es.iterator();it.hasNext();) {
      String s = (String)it.next();
      if (x.contains(s))
       { int ind = x.indexOf(s);
         x = x.substring(0,ind)+"_"+x.substring(ind+1,x.length());
       }
     }
     return x;
}

public static LinkedList<Object> getFunctionsContainingFromsSheetInst(String filenm,String keyAttr,String keyword,String[] projs) {
    // Restores filenm into the shared document. For each element returned by getParentsOf, it
    // reads the children's text attributes and projects them onto projs, writing "Not Defined"
    // where a label is absent or empty. Example: projs {ID, Name} with only ID = "DSR12" present
    // gives {ID=DSR12, Name=Not Defined}.
    restorePruneDoc(filenm);
    LinkedList<Object> res = new LinkedList<>();
    LinkedList<Object> q = getParentsOf(keyAttr,"text",keyword);
    for  (Iterator iq = q.iterator();iq.hasNext();) {
        Element par = (Element)iq.next();
        Hashtable<Object,Object> f = getAttrValsOfChildren(par,"text");
        Hashtable<Object,Object> fr = new Hashtable<>();
        for (int i = 0; i < projs.length; i++){
            String proj = projs[i];
            if (f.get(proj) == null || f.get(proj).equals(""))
                fr.put(proj,"Not Defined");
            else
                fr.put(proj,f.get(proj));
        }
        res.add(fr);
     }
    return res;
}

public static String findDSRinID(String filenm) {
    // Returns the integer part of the first ID that starts with "DSR", so "DSR12.0" gives "12", or
    // "" when none does; a non-numeric remainder throws NumberFormatException.
    String[] projs = new String[]{"ID"};
     LinkedList<Object> q = getFunctionsContainingFromsSheetInst(filenm,"ID","",projs);
     
     for  (Iterator it = q.iterator();it.hasNext();) {
        Hashtable<Object,Object> f = (Hashtable<Object,Object>)it.next();
        String val = (String)f.get("ID");
        if (!val.equals("Not Defined")) {
         if (val.startsWith("DSR")){   
             val = val.substring(3);
             double valdb = Double.parseDouble(val);
             int valint = (int)valdb; 
             return valint+"";
         }
        }
      }
        
     return "";
}

public static String findNumericalKey(String filenm,String keyattr,String num,String projattr) {
    // num must parse as an int. Rows are compared by the integer part of their keyattr value, so
    // "7" matches "7.0" or "7.9". The first match returns its projattr value, which may itself be
    // "Not Defined".
    String[] projs = new String[]{keyattr,projattr};
     LinkedList<Object> q = getFunctionsContainingFromsSheetInst(filenm,keyattr,num,projs);
     int numint = Integer.parseInt(num);
     for  (Iterator it = q.iterator();it.hasNext();) {
        Hashtable<Object,Object> f = (Hashtable<Object,Object>)it.next();
        String val = (String)f.get(keyattr);
        if (val.equals("Not Defined"))
            continue;
        double valdb = Double.parseDouble(val);
        int valint = (int)valdb; 
        if (numint == valint)
            return (String)f.get(projattr);
      }
     return "Not Defined"; 
}

    public static void printFunctionsContainingFromsSheetInst(String filenm,String keyAttr,String keyword,String[] projs) {
        // Prints each projected row on its own line after two blank lines.
        LinkedList<Object> res = getFunctionsContainingFromsSheetInst(filenm,keyAttr,keyword,projs);
        for  (Iterator it = res.iterator();it.hasNext();) {
            Hashtable<Object,Object> f = (Hashtable<Object,Object>)it.next();
            System.out.println("\n\n "+f.toString());
        }
    }

public static HashSet<Object> getLabelsFromSheet(int sheetNo,String thisFolder,String sourceFile) {
    // Row 0 of the sheet supplies the labels; duplicates collapse and null cells are skipped. The
    // header row must exist, or labels.length throws.
    HashSet<Object> es = new HashSet<>();
    HSSFWorkbook wb = spreadSheet.getWorkbook(thisFolder+sourceFile);
    String[] labels = spreadSheet.getRowValuesForSheet(wb, 0, sheetNo);
    for (int i = 0; i < labels.length;i++) {
      String proj = labels[i];
      if (proj != null)
        es.add(proj);
    }
    return es;
}

    public static void main(String[] argv) {
        // Prints the projected rows of one fixed instance file whose projection list holds one
        // label, then exits with status 3.
        String filenm = "C:/Users/someuser/Documents/NetBeansProjects/NLPFDDEVSTestGen/src/testSynthesis/SeSForCategory_DifficultyATC-Gen-DSR_Coverage_1_21_no_link11v8.0Rows.xml";
        printFunctionsContainingFromsSheetInst(filenm,"DSR NameDescription","correlation",new String[]{"DSR,DSR NameDescription"});
        System.exit(3);
    }
        
}
