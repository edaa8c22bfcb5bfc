/*
 * Shows a two-column property/value table for either a selected XML model node or a comment. For a
 * node, setView builds a map from property keys to display strings: name and description first,
 * then extra entries chosen by the node's element name. Subtypes are handled through their nearest
 * non-subtypes ancestor, and annotations are told apart by their xmi:type. Reference attributes
 * become text through Statics.resolveIds, resolved against the document root. updateTable then
 * writes the map into the fixed nine-row model, localising each key, and blanks the unused rows.
 */
package org.gardetro.web.propertiesviewer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.gardetro.web.Statics;
import org.gardetro.web.comment.Comment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertiesViewer extends JTable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Column headers are localised once, when the class loads.
	 */
	private static final String[] COLUMN_NAMES =
		{Statics.loc("propProperty"), Statics.loc("propValue")};

	public PropertiesViewer()
	{
		// The model always has nine rows, and updateTable writes into rows 0 to 8. The largest map
		// any branch builds has nine keys: the condition branch adds seven keys to Name and
		// Description.
		super(new String[9][2], COLUMN_NAMES);
	}

	public void setView(Node node, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();
		HashMap<String, String> hash = new HashMap<String, String>();

		// Name gets a row only when the attribute exists, while Description always gets one and is
		// empty if the attribute is missing.
		Node n = attributes.getNamedItem("name");

		if (n != null) {
			hash.put("Name", n.getNodeValue());
		}
		n = attributes.getNamedItem("description");

		if (n != null) {
			hash.put("Description", n.getNodeValue());
		} else {
			hash.put("Description", "");
		}

		// Type-specific rows are gathered only when the node has two or more attributes. A node
		// carrying just a name shows only Name and an empty Description.
		if (attributes.getLength() > 1) {
			String nodeName = node.getNodeName();

			if (nodeName.equals("actors")) {
				getActorProperties(node, hash, root);
			} else if (nodeName.equals("objects")) {
				getObjectProperties(node, hash, root);
			} else if (nodeName.equals("subtypes")) {
				Node parent;

				// climb up to the first ancestor that is not a subtype
				for (parent = node.getParentNode(); parent.getNodeName().equals(
					"subtypes"); parent = parent.getParentNode()) {
				}

				// A subtype shows the same fields as the actors or objects tree it sits in. Under
				// any other ancestor it gets no extra rows.
				nodeName = parent.getNodeName();

				if (nodeName.equals("actors")) {
					getActorProperties(node, hash, root);
				} else if (nodeName.equals("objects")) {
					getObjectProperties(node, hash, root);
				}
			} else if (nodeName.equals("actions")) {
				getActionProperties(node, hash, root);
			} else if (nodeName.equals("conditions")) {
				getConditionProperties(node, hash, root);
			} else if (nodeName.equals("variables")) {
				getVariableProperties(node, hash, root);
			} else if (nodeName.equals("instances")) {
				getInstanceProperties(node, hash);
			} else if (nodeName.equals("attributes")) {
				getAttributeProperties(node, hash, root);
			} else if (nodeName.equals("relations")) {
				getRelationProperties(node, hash, root);
			} else if (nodeName.equals("annotations")) {
				// The annotation kind is chosen by a substring of its xmi:type value. Any other
				// type adds nothing beyond name and description.
				String type = attributes.getNamedItem("xmi:type").getNodeValue();

				if (type.contains("TxtAnnotation")) {
					getTextAnnotationProperties(node, hash);
				} else if (type.contains("ExpertAnnotation")) {
					getExpertAnnotationProperties(node, hash);
				}
			}
		}

		updateTable(hash);
	}

	/**
	 * Shows a comment's title, author and a short body preview. For example, a 30-character body
	 * shows its first 25 characters followed by "...", while a body of 25 characters or fewer is
	 * kept whole.
	 */
	public void setView(Comment c)
	{
		HashMap<String, String> hash = new HashMap<String, String>();

		hash.put("Title", c.getHead());
		hash.put("Author", c.author);

		String body = c.getBody();

		if (body.length() > 25) {
			body = body.substring(0, 25) + "...";
		}

		// Newlines become spaces so the preview stays on one line in its cell.
		body = body.replace('\n', ' ');
		hash.put("Comment", body);
		updateTable(hash);
	}

	/**
	 * Rows follow HashMap iteration order, so the table order does not depend on the order in
	 * which keys were put. Each key is localised as "prop" plus the key; for example, Supertype
	 * looks up "propSupertype".
	 */
	private void updateTable(HashMap<String, String> hash)
	{
		TableModel model = getModel();

		int i = 0;

		for (Map.Entry<String, String> entry : hash.entrySet()) {
			model.setValueAt(Statics.loc("prop" + entry.getKey()), i, 0);
			model.setValueAt(entry.getValue(), i, 1);
			i++;
		}

		// Clears the remaining rows so values from the previously shown node do not linger.
		while (i < 9) {
			model.setValueAt("", i, 0);
			model.setValueAt("", i, 1);
			i++;
		}

		setModel(model);
	}

	/**
	 * Adds the resolved actions reference and a comma-separated list of the names of direct
	 * subtypes children; for example, children A and B give "A, B". When the node is itself a
	 * subtypes element, its parent's name is shown as Supertype; otherwise Supertype is empty.
	 */
	private void getActorProperties(Node node, HashMap<String, String> hash, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();

		hash.put("Actions", Statics.resolveIds(attributes.getNamedItem("actions"), root));

		String s = "";
		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			if (child.getNodeName().equals("subtypes")) {
				if (!s.isEmpty()) {
					s += ", ";
				}

				s += child.getAttributes().getNamedItem("name").getNodeValue();
			}
		}

		hash.put("Subtypes", s);
		s = "";

		if (node.getNodeName().equals("subtypes")) {
			s = node.getParentNode().getAttributes().getNamedItem("name").getNodeValue();
		}

		hash.put("Supertype", s);
	}

	/**
	 * Same as the actor case, except that the knownBy reference replaces actions.
	 */
	private void getObjectProperties(Node node, HashMap<String, String> hash, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();

		hash.put("KnownBy", Statics.resolveIds(attributes.getNamedItem("knownBy"), root));

		String s = "";
		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			if (child.getNodeName().equals("subtypes")) {
				if (!s.isEmpty()) {
					s += ", ";
				}

				s += child.getAttributes().getNamedItem("name").getNodeValue();
			}
		}

		hash.put("Subtypes", s);
		s = "";

		if (node.getNodeName().equals("subtypes")) {
			s = node.getParentNode().getAttributes().getNamedItem("name").getNodeValue();
		}

		hash.put("Supertype", s);
	}

	/**
	 * Resolves the actor and the pre- and postcondition references into display text.
	 */
	private void getActionProperties(Node node, HashMap<String, String> hash, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();

		hash.put("Actors", Statics.resolveIds(attributes.getNamedItem("actors"), root));
		hash.put("Preconditions", Statics.resolveIds(attributes.getNamedItem("preconditions"),
			root));
		hash.put("Postconditions", Statics.resolveIds(attributes.getNamedItem("postconditions"),
			root));
	}

	/**
	 * A missing isSet attribute is shown as "true".
	 */
	private void getConditionProperties(Node node, HashMap<String, String> hash, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();
		Node n = attributes.getNamedItem("isSet");

		if (n != null) {
			hash.put("IsSet", n.getNodeValue());
		} else {
			hash.put("IsSet", "true");
		}

		hash.put("PreconditionsOfActions", Statics.resolveIds(attributes.getNamedItem(
			"preconditionOfActions"), root));
		hash.put("PostconditionsOfActions", Statics.resolveIds(attributes.getNamedItem(
			"postconditionOfActions"), root));
		hash.put("RelationOrAttribute", Statics.resolveIds(attributes.getNamedItem(
			"relationOrAttribute"), root));
		hash.put("Source", Statics.resolveIds(attributes.getNamedItem("source"), root));
		hash.put("Target", Statics.resolveIds(attributes.getNamedItem("target"), root));
		hash.put("TargetValue", Statics.resolveIds(attributes.getNamedItem("targetValue"), root));
	}

	/**
	 * A missing value type is shown as "Boolean" and a missing default as an empty string.
	 */
	private void getAttributeProperties(Node node, HashMap<String, String> hash, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();
		Node n = attributes.getNamedItem("targetValueType");

		if (n != null) {
			hash.put("TargetValueType", n.getNodeValue());
		} else {
			hash.put("TargetValueType", "Boolean");
		}

		n = attributes.getNamedItem("defaultValue");

		if (n != null) {
			hash.put("DefaultValue", n.getNodeValue());
		} else {
			hash.put("DefaultValue", "");
		}

		hash.put("Enum", Statics.resolveIds(attributes.getNamedItem("enum"), root));
	}

	private void getRelationProperties(Node node, HashMap<String, String> hash, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();

		hash.put("KnownBy", Statics.resolveIds(attributes.getNamedItem("knownBy"), root));
		hash.put("Opposite", Statics.resolveIds(attributes.getNamedItem("opposite"), root));
		hash.put("Target", Statics.resolveIds(attributes.getNamedItem("target"), root));
	}

	private void getVariableProperties(Node node, HashMap<String, String> hash, Node root)
	{
		NamedNodeMap attributes = node.getAttributes();

		hash.put("Concepts", Statics.resolveIds(attributes.getNamedItem("concepts"), root));
	}

	/**
	 * Expert and Phrase appear only when present. Annotates always comes from the name attribute
	 * of the element that contains the annotation.
	 */
	private void getExpertAnnotationProperties(Node node, HashMap<String, String> hash)
	{
		NamedNodeMap attributes = node.getAttributes();
		Node n = attributes.getNamedItem("expert");

		if (n != null) {
			hash.put("Expert", n.getNodeValue());
		}
		n = attributes.getNamedItem("phrase");

		if (n != null) {
			hash.put("Phrase", n.getNodeValue());
		}

		hash.put("Annotates", node.getParentNode().getAttributes().getNamedItem("name")
			.getNodeValue());
	}

	/**
	 * A missing count is shown as "1".
	 */
	private void getInstanceProperties(Node node, HashMap<String, String> hash)
	{
		NamedNodeMap attributes = node.getAttributes();
		Node n = attributes.getNamedItem("numberOfInstances");

		if (n != null) {
			hash.put("NumberOfInstances", n.getNodeValue());
		} else {
			hash.put("NumberOfInstances", "1");
		}
	}

	/**
	 * Start, Length, Phrase and URI each appear only when present. Annotates is the containing
	 * element's name.
	 */
	private void getTextAnnotationProperties(Node node, HashMap<String, String> hash)
	{
		NamedNodeMap attributes = node.getAttributes();
		Node n = attributes.getNamedItem("start");

		if (n != null) {
			hash.put("Start", n.getNodeValue());
		}
		n = attributes.getNamedItem("length");

		if (n != null) {
			hash.put("Length", n.getNodeValue());
		}
		n = attributes.getNamedItem("phrase");

		if (n != null) {
			hash.put("Phrase", n.getNodeValue());
		}
		n = attributes.getNamedItem("uri");

		if (n != null) {
			hash.put("URI", n.getNodeValue());
		}

		hash.put("Annotates", node.getParentNode().getAttributes().getNamedItem("name")
			.getNodeValue());
	}
}
