/*
 * Reads and writes XML with the standard DOM API. The write path builds a tree in the shared
 * document field during init and then serialises a fixed sample employee record to a file in
 * createXml, so init must run first. The parsers share no state: each opens a file by path, builds
 * its own local tree, walks the root's children by element name and copies text values into beans.
 * The beans cover an image project's text, music, screen and material settings; a playlist's name
 * and video file; a project's screen size; a playlist group; and a list of Wi-Fi entries. Every
 * parser catches Exception, logs it and returns whatever it filled in before the failure, so
 * callers get partial or empty results rather than an error.
 */
package com.dalvofen.controller.xml;

import android.util.Log;

import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.PlaylistBean;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomXML implements XmlDocument {
	/**
	 * Built by init and filled by createXml; the parse methods ignore it and create their own
	 * local Document, so they can be called without init.
	 */
	private Document document;
	/**
	 * Log tag used only by parserXmlForGroupPlan's per-entry message; the other log calls pass
	 * literal tags.
	 */
	private final String TAG = "DomXML";

	/**
	 * Replaces the field with a fresh empty Document. It must run before createXml, which
	 * otherwise dereferences a null document. On ParserConfigurationException the message is
	 * printed and the field keeps its previous value, which is null on the first call.
	 */
	public void init() {
		// 1.获得解析工厂。
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 2.获得dom解析器。
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 3.获得DOM树。
			document = builder.newDocument();
		} catch (ParserConfigurationException e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Builds employees/employee/{name, sex, age} with fixed text in the shared document and writes
	 * it to fileName. A DOM document accepts only one root element, so a second call without a new
	 * init fails at appendChild with a DOMException, which none of the catch clauses handle. Other
	 * failures are printed to standard output and not rethrown, so the caller cannot tell success
	 * from failure.
	 */
	@Override
	public void createXml(String fileName) {
		// b.创建根元素节点。
		Element root = document.createElement("employees");
		document.appendChild(root);
		// c.创建元素节点。
		Element employee = document.createElement("employee");

		// c--1.创建元素节点。
		Element eName = document.createElement("name");
		eName.appendChild(document.createTextNode("张三"));
		employee.appendChild(eName);
		Element sex = document.createElement("sex");
		sex.appendChild(document.createTextNode("m"));
		employee.appendChild(sex);
		Element age = document.createElement("age");
		age.appendChild(document.createTextNode("30"));
		employee.appendChild(age);
		// 将employee元素，添加到根元素中去。
		root.appendChild(employee);

		// d.将DOM转化为XML文件。
		// d--1.取得转换器
		TransformerFactory tf = TransformerFactory.newInstance();
		try {
			// A transformer made without a stylesheet copies the tree unchanged to the result.
			Transformer transformer = tf.newTransformer();
			// d--2.生成XML文件。
			DOMSource source = new DOMSource(document);
			// The encoding name goes into the XML declaration; INDENT lets the transformer add
			// line breaks between elements.
			transformer.setOutputProperty(OutputKeys.ENCODING, "gb2312");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Opening the stream creates or truncates the file. A path that cannot be opened
			// throws FileNotFoundException before anything is written.
			PrintWriter pw = new PrintWriter(new FileOutputStream(fileName));
			try {
				StreamResult result = new StreamResult(pw);
				transformer.transform(source, result);
			} finally {
				// Runs even when transform throws, so the file handle is released on every path
				// that got this far.
				pw.close();
			}

			// Reached only when transform returned without an exception.
			System.out.println("生成XML文件成功!");

		} catch (TransformerConfigurationException e) {
			System.out.println(e.getMessage());
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (TransformerException e) {
			System.out.println(e.getMessage());
		}
	}

	public List<PlaylistBean> playlistBeans(String fileName) {
		return null;
	}

	@Override
	public void parserXml(String fileName) {

	}

	/**
	 * Reads a project file into a single ImageProject. Every matching element overwrites the same
	 * bean, so if projectName or a text block appears twice, the last one wins, while each
	 * materialListElement adds a new ListElement. The bean is added after the catch, so the
	 * returned list holds one ImageProject even when parsing fails partway.
	 */
	public List<ImageProject> parserXmlForPjc(String fileName) {
		List<ImageProject> projects = new ArrayList<ImageProject>();
		List<ListElement> list = new ArrayList<ListElement>();
		ImageProject imp = new ImageProject();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Uses the factory's defaults. Malformed XML or a missing file throws here and is
			// caught below, so the result is the one-element list with an empty bean.
			Document document = builder.parse(new File(fileName));
			// Top-level nodes of the document: normally just the root element, plus any comments
			// or processing instructions. The root's name is not checked, so any root element
			// works.
			NodeList project = document.getChildNodes();
			for (int i = 0; i < project.getLength(); i++) {
				System.out.println(project.getLength());
				Node projectContent = project.item(i);
				NodeList prjChilds = projectContent.getChildNodes();
				// Whitespace between elements appears as #text nodes; their names match none of
				// the tests below, so they are skipped.
				for (int j = 0; j < prjChilds.getLength(); j++) {
					Node childNode = prjChilds.item(j);
					String node = childNode.getNodeName();
					if (node.equals("projectName")) {
						// An empty projectName element has no first child and throws
						// NullPointerException here, which ends the whole parse through the outer
						// catch.
						String prjName = childNode.getFirstChild()
								.getNodeValue();
						imp.setProjectName(prjName);
					} else if (node.equals("text")) {
						NodeList textNodes = childNode.getChildNodes();
						for (int k = 0; k < textNodes.getLength(); k++) {
							Node textNode = textNodes.item(k);
							if (textNode != null) {
								String textNodeName = textNode.getNodeName();
								// nn is normally the element's text node. Elements without content
								// are skipped instead of failing.
								Node nn = textNode.getFirstChild();
								if (nn != null) {
									if (textNodeName.equals("textContent")) {
										imp.setTextContent(nn.getNodeValue());
									} else if (textNodeName.equals("textRColor")) {
										imp.setTextRColor(nn.getNodeValue());
									} else if (textNodeName.equals("textGColor")) {
										imp.setTextGColor(nn.getNodeValue());
									} else if (textNodeName.equals("textBColor")) {
										imp.setTextBColor(nn.getNodeValue());
									} else if (textNodeName
											.equals("textBackgroundRColor")) {
										imp.setTextBackgroundRColor(nn
												.getNodeValue());
									} else if (textNodeName
											.equals("textBackgroundGColor")) {
										imp.setTextBackgroundGColor(nn
												.getNodeValue());
									} else if (textNodeName
											.equals("textBackgroundBColor")) {
										imp.setTextBackgroundBColor(nn
												.getNodeValue());
									} else if (textNodeName
											.equals("textBackgroundAlpha")) {
										imp.setTextBackgroundAlpha(nn
												.getNodeValue());
									} else if (textNodeName
											.equals("textFontSize")) {
										imp.setTextFontSize(nn.getNodeValue());
									} else if (textNodeName
											.equals("textRollingSpeed")) {
										imp.setTextRollingSpeed(nn
												.getNodeValue());
									} else if (textNodeName.equals("textX")) {
										imp.setTextX(nn.getNodeValue());
									} else if (textNodeName.equals("textY")) {
										imp.setTextY(nn.getNodeValue());
									} else if (textNodeName.equals("textW")) {
										imp.setTextW(nn.getNodeValue());
									} else if (textNodeName.equals("textH")) {
										imp.setTextH(nn.getNodeValue());
									}

								}
							}
						}
					} else if (node.equals("projectMusicElement")) {
						NodeList textNodes = childNode.getChildNodes();
						for (int k = 0; k < textNodes.getLength(); k++) {
							Node textNode = textNodes.item(k);
							if (textNode != null) {
								String textNodeName = textNode.getNodeName();
								Node nn = textNode.getFirstChild();
								if (nn != null) {
									if (textNodeName.equals("musicName")) {
										imp.setMusicName(nn.getNodeValue());
									} else if (textNodeName
											.equals("musicDuration")) {
										// musicDuration is stored through setPlayTime rather than
										// a duration setter.
										imp.setPlayTime(nn.getNodeValue());
									} else if (textNodeName
											.equals("musicVolume")) {
										imp.setMusicVolume(nn.getNodeValue());
									}
								}
							}
						}
					} else if (node.equals("masterScreenFrame")) {
						NodeList textNodes = childNode.getChildNodes();
						for (int k = 0; k < textNodes.getLength(); k++) {
							Node textNode = textNodes.item(k);
							if (textNode != null) {
								String textNodeName = textNode.getNodeName();
								Node nn = textNode.getFirstChild();
								if (nn != null) {
									if (textNodeName.equals("masterScreenX")) {
										imp.setMasterScreenX(nn.getNodeValue());
									} else if (textNodeName
											.equals("masterScreenY")) {
										imp.setMasterScreenY(nn.getNodeValue());
									} else if (textNodeName
											.equals("masterScreenW")) {
										imp.setMasterScreenW(nn.getNodeValue());
									} else if (textNodeName
											.equals("masterScreenH")) {
										imp.setMasterScreenH(nn.getNodeValue());
									}
								}
							}
						}
					} else if (node.equals("materialListElement")) {
						ArrayList<XImage> imageList = new ArrayList<XImage>();
						XImage bImage = null;
						ListElement listElement = new ListElement();
						NodeList textNodes = childNode.getChildNodes();
						// The key defaults to "0", so list items seen before any key, or under
						// another key, match neither branch and are dropped. The key therefore has
						// to come before its listItemElement siblings.
						String keyContent = "0";
						for (int k = 0; k < textNodes.getLength(); k++) {
							String mlen = textNodes.item(k).getNodeName();
							// A fresh XImage is made for every child, including whitespace and key
							// nodes, but only the 1004 and 1006 branches add it to imageList.
							bImage = new XImage();
							if (mlen.equals("key")) {
								if (textNodes.item(k).getFirstChild() != null) {
									keyContent = textNodes.item(k)
											.getFirstChild().getNodeValue();
									listElement.setKey(textNodes.item(k)
											.getFirstChild().getNodeValue());
								}
							} else if (mlen.equals("listItemElement")) {
								// Keys 1004 and 1006 read the same set of fields into the XImage;
								// only the order of the tests differs.
								if (keyContent.equals("1004")) {
									NodeList listItemElementNodes = textNodes
											.item(k).getChildNodes();
									for (int l = 0; l < listItemElementNodes
											.getLength(); l++) {
										Node itemNode = listItemElementNodes
												.item(l);
										// Skips text nodes and empty child elements, whose first
										// child is null.
										if (itemNode != null
												&& itemNode.getFirstChild() != null) {
											if (itemNode.getNodeName().equals(
													"itemIndex")) {
												bImage.setItemIndex(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("duration")) {
												bImage.setDuration(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("filename")) {
												String picName = itemNode
														.getFirstChild()
														.getNodeValue();
												bImage.setFilename(picName);
											} else if (itemNode.getNodeName()
													.equals("filetype")) {
												bImage.setFiletype(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("x")) {
												bImage.setX(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("y")) {
												bImage.setY(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("w")) {
												bImage.setW(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("h")) {
												bImage.setH(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("direction")) {
												bImage.setDirection(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("filePath")) {
												bImage.setFilePath(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("angle")) {
												bImage.setAngle(itemNode
														.getFirstChild()
														.getNodeValue());
											}else if (itemNode.getNodeName()
													.equals("alpha")) {
											bImage.setAlpha(itemNode
												.getFirstChild()
												.getNodeValue());
										}
										}
									}
									// Added once per listItemElement, even when none of its
									// children matched a field name.
									imageList.add(bImage);
								} else if (keyContent.equals("1006")) {
									NodeList listItemElementNodes = textNodes
											.item(k).getChildNodes();
									for (int l = 0; l < listItemElementNodes
											.getLength(); l++) {
										Node itemNode = listItemElementNodes
												.item(l);
										if (itemNode != null
												&& itemNode.getFirstChild() != null) {
											if (itemNode.getNodeName().equals(
													"itemIndex")) {
												bImage.setItemIndex(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("duration")) {
												bImage.setDuration(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("filename")) {
												String picName = itemNode
														.getFirstChild()
														.getNodeValue();
												bImage.setFilename(picName);
											} else if (itemNode.getNodeName()
													.equals("filetype")) {
												bImage.setFiletype(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("x")) {
												bImage.setX(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("y")) {
												bImage.setY(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("w")) {
												bImage.setW(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("h")) {
												bImage.setH(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("filePath")) {
												bImage.setFilePath(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("direction")) {
												bImage.setDirection(itemNode
														.getFirstChild()
														.getNodeValue());
											} else if (itemNode.getNodeName()
													.equals("angle")) {
												bImage.setAngle(itemNode
														.getFirstChild()
														.getNodeValue());
											}else if (itemNode.getNodeName()
													.equals("alpha")) {
											bImage.setAlpha(itemNode
												.getFirstChild()
												.getNodeValue());
										}
										}
									}
									imageList.add(bImage);
								}
							}
						}
						// Each materialListElement yields one ListElement. Its image list is empty
						// if its key was neither 1004 nor 1006.
						listElement.setImageList(imageList);

						list.add(listElement);
					}
				}
			}
		} catch (Exception e) {
			// Logs and falls through; list and imp keep everything parsed before the failure.
			Logger.d("AdEditFragment", "ParserXmlForPjc exception : "
					+ e.toString());
		}
		imp.setListElement(list);
		projects.add(imp);
		return projects;
	}

	/**
	 * Treats the argument as a file path. Takes projectName from a direct child of the root, and
	 * looks two levels below each child for elements named filename, compared without case; when
	 * there are several, the last in document order sets vedioname. Both the normal path and the
	 * exception path return the same bean, so a failed parse yields a partly filled or empty
	 * Playxmlbean.
	 */
	public Playxmlbean parseXmlforplaylist(String inStream) {
		Logger.d("as", "传入xml解析中的地址" + inStream);
		Playxmlbean pxmlbean = new Playxmlbean();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new File(inStream));
			NodeList projectList = document.getChildNodes(); // project
			Log.d("as", "projectList ： " + projectList.getLength());
			for (int i = 0; i < projectList.getLength(); i++) {
				Node projectNode = projectList.item(i);
				NodeList prjChilds = projectNode.getChildNodes(); // name数组

				for (int j = 0; j < prjChilds.getLength(); j++) {
					Node nameNode = prjChilds.item(j);
					NodeList nameList = nameNode.getChildNodes();

					Log.d("as", "nameList : " + nameList.getLength());
					String node1 = nameNode.getNodeName();
					Log.d("as", "node1 : " + node1);
					// An empty projectName throws NullPointerException on
					// getFirstChild().getNodeValue(), which skips every later element.
					if (node1.equals("projectName")) {
						String projectname = nameNode.getFirstChild()
								.getNodeValue();
						Log.d("as", "projectname : " + projectname);
						pxmlbean.setProjectname(projectname);

					}
					// Example: for root/materialListElement/listItemElement/filename, j picks
					// materialListElement, k picks listItemElement, and l reaches filename.
					for (int k = 0; k < nameList.getLength(); k++) {
						Node nodematerial = nameList.item(k);
						NodeList nodeListmaterial = nodematerial
								.getChildNodes();
						for (int l = 0; l < nodeListmaterial.getLength(); l++) {
							Node nodeItemElement = nodeListmaterial.item(l);
							nodeItemElement.getChildNodes();
							String node2 = nodeItemElement.getNodeName();

							if (node2.equalsIgnoreCase("filename")) {
								// A filename element with no content throws NullPointerException
								// here and stops the scan, keeping values already set.
								String vedioname = nodeItemElement
										.getFirstChild().getNodeValue();
								pxmlbean.setVedioname(vedioname);
							}
						}
					}

				}
			}
			return pxmlbean;
		} catch (Exception e) {
			Log.e("as", "解析xmlException : " + e.toString());
		}

		return pxmlbean;

	}

	/**
	 * Reads only masterScreenW and masterScreenH inside masterScreenFrame into the Project's width
	 * and height; everything else in the file is ignored. The bean is returned from both paths, as
	 * in parseXmlforplaylist.
	 */
	public Project parseXmlLocalProject(String inStream) {

		Logger.d("as", "传入xml解析中的地址" + inStream);
		Project pxmlbean = new Project();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new File(inStream));
			NodeList projectList = document.getChildNodes(); // project
			Log.d("as", "projectList ： " + projectList.getLength());
			for (int i = 0; i < projectList.getLength(); i++) {
				Node projectNode = projectList.item(i);
				NodeList prjChilds = projectNode.getChildNodes(); // name数组

				for (int j = 0; j < prjChilds.getLength(); j++) {
					Node nameNode = prjChilds.item(j);
					NodeList nameList = nameNode.getChildNodes();

					Log.d("as", "nameList : " + nameList.getLength());
					String node1 = nameNode.getNodeName();
					Log.d("as", "node1 : " + node1);
					if (node1.equals("masterScreenFrame")) {
						NodeList sList = nameNode.getChildNodes();

						for (int l = 0; l < sList.getLength(); l++) {
							Node n1 = sList.item(l);
							String node2 = n1.getNodeName();

							if (node2.equals("masterScreenW")) {
								Log.w("zsq", n1.getFirstChild()
										.getNodeValue());
								// Integer.valueOf needs plain digits: "1920" gives 1920, while
								// "1920.0" or text with surrounding spaces throws
								// NumberFormatException. The outer catch logs it, leaving width as
								// already set and height possibly unset.
								pxmlbean.setWidth(Integer.valueOf(n1
										.getFirstChild().getNodeValue()));
							}
							if (node2.equals("masterScreenH")) {
								Log.w("zsq高", n1.getFirstChild()
										.getNodeValue());
								pxmlbean.setHeight(Integer.valueOf(n1
										.getFirstChild().getNodeValue()));
							}

						}
					}

				}
			}
			return pxmlbean;
		} catch (Exception e) {
			Log.e("as", "解析xmlException : " + e.toString());
		}

		return pxmlbean;
	}

	/**
	 * Builds one GroupList from a playlistname element and from every playlistElement, one
	 * PlayListElement each. Unlike parserXmlForPjc, the group is added inside the try, so any
	 * exception returns an empty list and drops everything parsed.
	 */
	public List<GroupList> parserXmlForGroupPjc(String fileName) {
		List<GroupList> groups = new ArrayList<GroupList>();
		List<PlayListElement> elementList = new ArrayList<PlayListElement>();
		GroupList groupList = new GroupList();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new File(fileName));
			NodeList project = document.getChildNodes();
			for (int i = 0; i < project.getLength(); i++) {
				Node projectContent = project.item(i);
				NodeList prjChilds = projectContent.getChildNodes();
				for (int j = 0; j < prjChilds.getLength(); j++) {
					Node childNode = prjChilds.item(j);
					String node = childNode.getNodeName();
					if (node.equals("playlistname")) {
						// An empty playlistname throws NullPointerException here, so the method
						// returns an empty list.
						String groupName = childNode.getFirstChild()
								.getNodeValue();
						groupList.setPalyListName(groupName);
					} else if (node.equals("playlistElement")) {
						NodeList textNodes = childNode.getChildNodes();
						// A new element for each playlistElement. If its playlistindex or filepath
						// child is missing or empty, that field is left unset.
						PlayListElement playListElement = new PlayListElement();
						for (int k = 0; k < textNodes.getLength(); k++) {
							Node textNode = textNodes.item(k);
							if (textNode != null) {
								String textNodeName = textNode.getNodeName();
								Node nn = textNode.getFirstChild();
								if (nn != null) {
									if (textNodeName.equals("playlistindex")) {
										playListElement.setPlayListIndex(nn
												.getNodeValue());
									} else if (textNodeName.equals("filepath")) {
										playListElement.setFilePath(nn
												.getNodeValue());
									}
								}
							}
						}

						elementList.add(playListElement);
					}

				}
			}
			// The element list is attached only after every playlistElement has been read.
			groupList.setElementList(elementList);
			groups.add(groupList);
		} catch (Exception e) {
			Logger.d("AdEditFragment", "ParserXmlForGroupPjc exception : "
					+ e.toString());
		}
		return groups;
	}

	/**
	 * Turns each play element under the root into a WifiInfo; the code sets no limit on the number
	 * of entries. Entries added before an exception stay in the returned list.
	 */
	public List<WifiInfo> parserXmlForGroupPlan(String fileName) {
		List<WifiInfo> groups = new ArrayList<WifiInfo>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new File(fileName));
			NodeList led = document.getChildNodes();
			for (int i = 0; i < led.getLength(); i++) {
				Node projectContent = led.item(i);
				NodeList prjChilds = projectContent.getChildNodes();
				for (int j = 0; j < prjChilds.getLength(); j++) {
					Node childNode = prjChilds.item(j);
					String node = childNode.getNodeName();
					if (node.equals("play")) {
						NodeList textNodes = childNode.getChildNodes();
						WifiInfo wifiInfo = new WifiInfo();
						for (int k = 0; k < textNodes.getLength(); k++) {
							Node textNode = textNodes.item(k);
							if (textNode != null) {
								String textNodeName = textNode.getNodeName();
								Node nn = textNode.getFirstChild();
								if (nn != null) {
									if (textNodeName.equals("dataip")) {
										wifiInfo.setRouter_ip(nn.getNodeValue());
									} else if (textNodeName.equals("dataname")) {
										wifiInfo.setSSID(nn.getNodeValue());
									} else if (textNodeName
											.equals("datapassword")) {
										wifiInfo.setPassword(nn.getNodeValue());
									} else if (textNodeName
											.equals("dataledip")) {
										wifiInfo.setDeviceIp(nn.getNodeValue());
									} else if (textNodeName.equals("dataid")) {
										// Only the exact text "1" marks the main router; "0",
										// "true" and " 1" all give false. When dataid is absent,
										// the setter is not called at all.
										if (nn.getNodeValue().equals("1")) {
											wifiInfo.setMainRouter(true);
										} else {
											wifiInfo.setMainRouter(false);
										}
									}
								}
							}
						}
						Logger.d(TAG," 添加到集合中去");
						// Added even when none of the expected children were present, giving a
						// WifiInfo with no fields set.
						groups.add(wifiInfo);
					}

				}
			}
		} catch (Exception e) {
			Logger.d("DomXML", "ParserXmlForGroupPjc exception : "
					+ e.toString());
		}
		return groups;
	}

}
