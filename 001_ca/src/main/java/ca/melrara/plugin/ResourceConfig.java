package ca.melrara.plugin;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A class that returns values read from a set of properties,
 * caching each parsed value.
 * The properties are provided in a constructor.
 **/
class ResourceConfig {

  /**
   * The caches are plain HashMaps without synchronisation, so one instance must not be used from
   * several threads at once.
   */
  private final Properties properties;

  /** A cache of colors that have been found, to avoid reparsing. */
  private final Map< String, Color >
    colors = new HashMap< String, Color >();

  /** A cache of color arrays that have been found, to avoid reparsing. */
  private final Map< String, Color[] >
    colorArrays = new HashMap< String, Color[] >();

  /** A cache of floats that have been found, to avoid reparsing. */
  private final Map< String, Float > floats;
  /** A cache of integers that have been found, to avoid reparsing. */
  private final Map< String, Integer > integers;

  /** A cache of Strings that have been found, to avoid reparsing. */
  private final Map< String, String > strings;

  /** A cache of fonts that have been found, to avoid reparsing. */
  private final Map< String, Font > fonts;

  /** Constructor */
  public ResourceConfig( final Properties properties ) {
        floats = new HashMap< String, Float >();
        integers = new HashMap< String, Integer >();
        strings = new HashMap< String, String >();
        fonts = new HashMap< String, Font >();

    this.properties = properties;
  }

  /**
    * Return a string
    * @param key The key that identifies the desired string.
    * @param defaultString The return value if none is found.
    * @return the string, or defaultString if there isn't one.
    */
  public String getString( String key, String defaultString )
  {
    final String cachedString;
    // Whatever the first call returns is cached, including its default, so later calls with
    // another default still get the first value. A null result is not treated as cached and is
    // looked up again.
    if( (cachedString = strings.get( key ))
        == null )
    {
      final String property;
      // Cache the result to avoid having to find it again.
      strings.put( key,
         (property = properties.getProperty( key, defaultString )) );
      return property;
    }
    return cachedString;
  } // getString

  public String getString( String key )
  {
    return getString( key, (String)null );
  } // getString

  /**
    * Return an integer
    * @param key The key that identifies the desired integer.
    * @param defaultInt The return value if none is found.
    * @return the integer, or defaultInt if there isn't one.
    */
  public int getInt( String key, int defaultInt )
  {
    final Integer cachedInt;
    if( (cachedInt = integers.get( key ))
        == null )
    {
      final String property;
      // A value that is not an integer throws NumberFormatException and is not cached. A default,
      // once returned, is cached like a real value.
      final int new_int = (property = properties.getProperty(key)) == null
                    ? defaultInt : Integer.parseInt(property);
      // Cache the result to avoid having to find it again.
      integers.put( key, new Integer(new_int) );
      return new_int;
    }
    return cachedInt;
  } // getInt

  public int getInt( String key )
  {
    return getInt( key, 0 );
  } // getInt

  /**
    * Return a float.
    * @param key The key that identifies the desired float.
    * @param defaultFloat The return value if none is found.
    * @return the float, or defaultFloat if there isn't one.
    */
  public float getFloat( String key, float defaultFloat )
  {
    final Float cachedFloat;
    if( (cachedFloat = floats.get( key ))
               == null )
    {
      final String property;
      // A value that is not a float throws NumberFormatException and is not cached. A default,
      // once returned, is cached like a real value.
      final float new_float = (property = properties.getProperty(key)) == null
                       ? defaultFloat : Float.parseFloat(property);
      // Cache the result to avoid having to find it again.
      floats.put( key, new Float(new_float) );
      return new_float;
    }
    return cachedFloat;
  } // getFloat

  public float getFloat( String key )
  {
    return getFloat( key, 0.0f );
  }

  /**
    * Return a color.
    * @param key The key that identifies the desired string.
    * @param defaultColor The return value if none is found.
    * @return the color, or defaultColor if there isn't one.
    */
  public Color getColor( final String key, Color defaultColor )
  {
    Color cachedColor;
    if( (cachedColor = colors.get( key )) == null )
    {
      final String property;
      // A missing key returns the default without caching it.
      if( (property = properties.getProperty(key)) == null )
          return defaultColor;
      else {
        // Parse the result, and cache the result to avoid having to parse it
        // again.
        final String [] colorComponents;
        // Splits on commas with optional spaces: "255, 128,0" gives opaque orange (alpha 255), and
        // "10,20,30,128" gives alpha 128.
        final int colorComponentsLength = ( colorComponents =
                          property.split("\\s*,\\s*") ).length;
        // A count other than 3 or 4 caches the default for this key.
        if( colorComponentsLength < 3 || colorComponentsLength > 4 )
            cachedColor = defaultColor;
        else {
          final int [] components = new int[colorComponents.length];
          // Non-numeric parts throw NumberFormatException, and values outside 0 to 255 make Color
          // throw IllegalArgumentException.
          for( int i=0; i<colorComponents.length; i++ )
            components[i]  = Integer.parseInt(colorComponents[i]);
          cachedColor = new Color( components[0], components[1], components[2],
                    components.length==3 ? 255 : components[3] );
        }
        // Cache the result to avoid having to parse it again.
        colors.put( key, cachedColor );
      }
    }
    return cachedColor;
  } // getColor


  /**
    * Return an array of colors, from key.1 and so on through key.n
    * @param key The key that identifies the desired array of colors.
    * @param defaultColors The return value if none is found.
    * @return the colors, or defaultColors if there aren't any.
    */
  public Color[] getColors( String key, Color[] defaultColors )
  {
    final Color[] cachedColors;
    if( (cachedColors = colorArrays.get( key ))
               == null )
    {
      int i=1;
      Color nextColor = null;
      final List< Color > colorList = new LinkedList< Color >();
      // Reads key.1, key.2 and so on, stopping at the first missing or invalid entry: with key.1
      // and key.3 only key.1 is used.
      while( (nextColor=getColor( key + '.' + (i++), (Color)null )) != null )
          colorList.add( nextColor );
      // With no entries the default array is cached and returned.
      final Color[] newColors = colorList.isEmpty() ? defaultColors
                    : colorList.toArray( new Color[colorList.size()] );
      // Cache the result to avoid having to find it again.
      colorArrays.put( key, newColors );
      return newColors;
    }
    return cachedColors;
  } // getColors

  public Color[] getColors( String key )
  {
    return getColors( key, (Color[])null );
  } // getColors

  /**
    * Return a font.
    * @param key The key that identifies the desired font.
    * @param defaultFont The return value if none is found.
    * @return the font, or defaultFont if it can't be created.
    */
  public Font getFont( String key, Font defaultFont )
  {
    Font cachedFont;
    if( (cachedFont = fonts.get( key )) == null )
    {
      final String pathname;
      // Goes through getString, so the resource path is cached there as well.
      if( (pathname = getString(key)) == null
          || pathname.length()==0 )
        return defaultFont;
      final ClassLoader cl = ResourceConfig.class.getClassLoader();
      final InputStream istream;
      // A class-path resource path, resolved from the root of this class's loader.
      if( (istream = cl.getResourceAsStream(pathname)) != null )
      {
        try {
          cachedFont = Font.createFont(Font.TRUETYPE_FONT, istream);
        } catch( Exception e ) {
          // A font that fails to load is not cached, so the next call tries again.
          return defaultFont;
        } finally {
          try {
            istream.close();
          } catch( IOException e ) {
            // Nothing more can be done with the stream.
          }
        }
      }
      // Cache the result to avoid having to find it again.
      fonts.put( key, cachedFont );
    }
    return cachedFont;
  } // getFont
}
