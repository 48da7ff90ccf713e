/*
 * Stand-in for AndEngine's LevelLoader (not served by a registry): a small SAX reader that
 * parses a stream or an asset and hands each element to the loader registered for its name.
 */
package org.anddev.andengine.level;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class LevelLoader {
	public interface IEntityLoader {
		void onLoadEntity(String pEntityName, Attributes pAttributes);
	}

	private final HashMap<String, IEntityLoader> mEntityLoaders = new HashMap<String, IEntityLoader>();

	public void registerEntityLoader(final String pEntityName, final IEntityLoader pEntityLoader) {
		mEntityLoaders.put(pEntityName, pEntityLoader);
	}

	public void loadLevelFromAsset(final Context pContext, final String pAssetPath) throws IOException {
		final InputStream in = pContext.getAssets().open(pAssetPath);
		try {
			loadLevelFromStream(in);
		} finally {
			in.close();
		}
	}

	public void loadLevelFromStream(final InputStream pInputStream) throws IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(pInputStream), new DefaultHandler() {
				@Override
				public void startElement(String pUri, String pLocalName, String pQualifiedName, Attributes pAttributes) {
					final String name = (pLocalName == null || pLocalName.length() == 0) ? pQualifiedName : pLocalName;
					final IEntityLoader loader = mEntityLoaders.get(name);
					// An element with no registered loader is skipped silently here, unlike
					// AndEngine, whose parser throws IllegalArgumentException for an unexpected
					// tag when no default loader is set.
					if (loader != null) {
						loader.onLoadEntity(name, pAttributes);
					}
				}
			});
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
