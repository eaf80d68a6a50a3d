/*
 * Keeps an ordered list of fields in which list position is the drawing order: index 0 is the back
 * and the last element is the front, and the reordering methods rebuild or permute that list and
 * then renumber each field's server-side z-order. getAllRemoteFields and
 * getAllRemoteCompoundFields flatten the fields, and for the compound form their presentations,
 * rules, conversions and conversion arguments, into server entry objects indexed by position.
 * getESLRegister resolves the ESL register either from configRegister or through a RegisterSource.
 * Equality and hash codes use only the id, while compareTo orders views by configRegister.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.eslconfig.rnc.excpetion.FailedLabelException;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslConversionArgumentEntry;
import se.tortevio.serverapi.ec.ECEslConversionEntry;
import se.tortevio.serverapi.ec.ECEslFieldEntry;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.ECEslRuleEntry;
import se.tortevio.serverapi.ec.ECEslViewEntry;
import se.tortevio.serverapi.ec.Idable;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.ViewType;

/**
 * This is the representation of a view of one ESL. A view is visual represention 
 * that can cover the entire ESL screen or part of it, for instance a 
 * branding label of a price label combination.
 *
 * A view can consist of several other view items, giving a certain ESL driver id 
 * it can choose the best implementation of the presentation.
 */
public class ESLView implements Idable, Remotable<ECEslViewEntry>, Serializable, Comparable<ESLView> {
    private static final Logger log = LogManager.getLogger(ESLView.class);
    
    private static final long serialVersionUID = 1L;

    private ConfigId id;
    
    private String name;
    
    private ViewType type;
    
    /**
     * When useUserSpecified returns true, getESLRegister(RegisterSource) takes the view's own
     * configRegister and never calls the source's getESLRegister; when it returns false, the
     * source computes the register for the view.
     */
    public static interface RegisterSource
    {
        public boolean useUserSpecified();
        public byte getESLRegister(ESLView view);
    }
    
    /**
     * Always answers true, so ESLView.getESLRegister never reaches this class's getESLRegister,
     * which throws IllegalStateException if called directly.
     */
    public static class ConfigSpecifiedRegisterSource implements RegisterSource
    {
        @Override
        public boolean useUserSpecified()
        {
            return true;
        }
        @Override
        public byte getESLRegister(ESLView view)
        {
            throw new IllegalStateException("Should never be called");
        }
    }
    
    /**
     * A single stateless instance that callers can pass to getESLRegister to make it use the
     * configured register.
     */
    public static final ConfigSpecifiedRegisterSource CONFIG_REGISTRY_SOURCE = new ConfigSpecifiedRegisterSource(); 
    
    
    //If the view represents a special type this is the register that should be set on
    private Integer configRegister; 
    
    private boolean inverted;
    
	/**
	 * The list order is the z-order, so the reorder methods, addField and
	 * getAllRemoteCompoundFields all depend on positions in this list.
	 */
	private List<ESLField> fields = new ArrayList<>();
	
	private List<Byte> actualPages = new ArrayList<>();
	
	/**
	 * Leaves id, name and type null; equals and hashCode still work with a null id because they
	 * check for it.
	 */
	public ESLView() {
	    
	}

    public ESLView(String name, ViewType type) {
		// Delegates with ConfigId 0 and inverted set to false.
		this(new ConfigId(0), name, type, false);
	}
	
    public ESLView(ConfigId id, String name, ViewType type, boolean inverted) {
		super();
		
		this.id = id;
		this.name = name;
		this.type = type;
		this.inverted = inverted;
	}
    
    @JsonIgnore
    public boolean isInfoView() {
        return this.type == ViewType.INFO;
    }
    
    @JsonIgnore
    public boolean isPriceView() {
        return this.type == ViewType.PRICE;
    }
    
    @JsonIgnore
    public boolean isLedView() {
        return this.type == ViewType.LED;
    }
    
    @JsonIgnore
    public boolean isOffView() {
        return this.type == ViewType.OFF;
    }
	
	@JsonIgnore
	public List<ESLField> getAllFieldsImmutable() {
		// Builds a new Guava ImmutableList copy, so later changes to fields are not reflected in
		// it and it cannot be modified; Guava rejects null elements, so a null added through
		// addField makes this call throw NullPointerException.
		return new ImmutableList.Builder<ESLField>().addAll(fields).build();
	}
	
	public ESLField getField(int index) {
	    // An index outside 0 to size-1 throws IndexOutOfBoundsException from the list.
	    return fields.get(index);
	}
	
	@JsonIgnore
	public boolean isFieldListEmpty() {
		return this.fields.isEmpty();
	}
	
	/**
	 * Appends the field at the front-most position but does not call updateZOrder, so its server
	 * z-order is not updated until one of the reorder methods runs.
	 */
	public void addField(ESLField field) {
		this.fields.add(field);
	}
	
	/**
	 * Removes only the first equal occurrence and does not renumber, so the remaining z-order
	 * values can have a gap until the next reorder.
	 */
	public void removeField(ESLField field) {
		this.fields.remove(field);
	}
	
    @Override
    @JsonIgnore
    public ECEslViewEntry getRemoteObject() {
        // configRegister is passed as is and may be null.
        return new ECEslViewEntry(id, name, type, configRegister, inverted);
    }
	
	/**
	 * Numbers the fields 0 to n-1 by list position, so the back field gets 0 and the front field
	 * gets n-1.
	 */
	private void updateZOrder() {
		int i = 0;
		for (ESLField field : fields) {
			field.setServerSideZorder(i++);
		}
	}
	
	/**
	 * Moves the field at fromIndex to toIndex and shifts the fields in between. With [A,B,C,D],
	 * moving 3 to 1 gives A + D + [B,C] + [] = [A,D,B,C], and moving 0 to 2 gives [] + [B,C] + A +
	 * [D] = [B,C,A,D]. Equal indexes leave the order unchanged, and out-of-range indexes throw
	 * from subList or get. The field list is replaced by a new list, so a list obtained earlier
	 * from getFields is no longer the live one.
	 */
	public void reorder(int fromIndex, int toIndex) {
		List<ESLField> reordered = new ArrayList<ESLField>(fields.size());
		
		if (fromIndex > toIndex) {
			reordered.addAll(fields.subList(0, toIndex));
			reordered.add(fields.get(fromIndex));
			reordered.addAll(fields.subList(toIndex, fromIndex));
			reordered.addAll(fields.subList(fromIndex + 1, fields.size()));
		} else {
			reordered.addAll(fields.subList(0, fromIndex));
			reordered.addAll(fields.subList(fromIndex + 1, toIndex + 1));
			reordered.add(fields.get(fromIndex));
			reordered.addAll(fields.subList(toIndex + 1, fields.size()));
		}
		
		fields = reordered;
		updateZOrder();
	}
	
	/**
	 * If f is not in the list, remove does nothing and f is still appended; if f occurs twice,
	 * only the first occurrence is removed. Adding at index size is the same as appending, which
	 * makes f the front-most field.
	 */
	public void bringToFront(ESLField f) {
		fields.remove(f);
		fields.add(fields.size(), f);
		updateZOrder();
	}
	
	/**
	 * Works like bringToFront but inserts at index 0, the back, and also inserts f even when it
	 * was not in the list.
	 */
	public void sendToBack(ESLField f) {
		fields.remove(f);
		fields.add(0, f);
		updateZOrder();
	}
	
	/**
	 * f must be in the list. Otherwise indexOf gives -1, which passes the check in a non-empty
	 * list, and the swap throws. For the last field nothing is swapped, but the fields are still
	 * renumbered.
	 */
	public void bringForward(ESLField f) {
		int pos = fields.indexOf(f);
		if (pos < fields.size() - 1) {
			Collections.swap(fields, pos, pos + 1);
		}
		updateZOrder();
	}
	
	/**
	 * A field that is absent (-1) or already first (0) fails the pos > 0 check and is not moved;
	 * the fields are still renumbered.
	 */
	public void sendBackward(ESLField f) {
		int pos = fields.indexOf(f);
		if (pos > 0) {
			Collections.swap(fields, pos, pos - 1);
		}
		updateZOrder();
	}

    /**
     * Non-null registers compare by integer value. This ordering does not match equals, which uses
     * only the id, so two different views with the same register compare as 0.
     */
    @Override
    public int compareTo(ESLView o) {
        // A view with no register is ordered first; two views without one compare equal.
        if (configRegister == null) {
            return o.configRegister == null ? 0 : -1;
        } else {
            return o.configRegister == null ? 1 : configRegister.compareTo(o.configRegister);
        }
    }

    /**
     * Produces one entry per field in list order, each with this view's id as its parent.
     */
    @JsonIgnore
    public List<ECEslFieldEntry> getAllRemoteFields() {
        List<ECEslFieldEntry> result = new ArrayList<>();
        
        for (ESLField field : fields) {
            result.add(new ECEslFieldEntry(field.getId(), this.getId(), field.getType(), field.getLinkOrder()));
        }
        
        return result;
    }
    
    /**
     * For each field, i is its list position, j is the position of each of its presentations, and
     * k is the position of each conversion within that presentation. Argument entries are
     * requested with (field id, k, j), conversion index first. For example, a second presentation
     * (j = 1) with three conversions yields calls with (id,0,1), (id,1,1) and (id,2,1).
     */
    @JsonIgnore
    public List<CompoundFieldData> getAllRemoteCompoundFields() {
        
        List<CompoundFieldData> result = new ArrayList<>();
        
        for (int i = 0; i < fields.size(); i++) {
            ESLField field = fields.get(i);
            CompoundFieldData data = new CompoundFieldData(field);
            
            CompoundFieldEntry entry = new CompoundFieldEntry();
            entry.setFieldEntry(new ECEslFieldEntry(field.getId(), this.getId(), field.getType(), field.getLinkOrder()));
            
            entry.setPres(field.getAllRemoteFieldPresentations(i));
            List<ESLFieldPresentation> allFieldPresentations = field.getAllFieldPresentationsImmutable();
            
            for (
                    int j = 0; 
                    j < allFieldPresentations.size(); 
                    j++
            ) {
                ESLFieldPresentation pres = allFieldPresentations.get(j);
                
                entry.getRules().addAll(pres.getAllRemoteRules(field.getId(), j));
                
                entry.getConvs().addAll(pres.getAllRemoteConversions(field.getId(), j));
                
                //Get all args for converters on view pres(p,c)
                List<ESLConversion> allConversions = pres.getAllConversionsImmutable();
                for (
                        int k = 0; 
                        k < allConversions.size(); 
                        k++
                ) {
                    entry.getConvArgs().addAll(allConversions.get(k).getAllRemoteArguments(field.getId(), k, j));
                }
            }
            data.setEntry(entry);
            result.add(data);
        }
        return result;
    }
    
    /**
     * Takes the type of the first field to stand for the whole view and returns Unknown when there
     * are no fields. hasScroll and hasFlash therefore use only field 0 to decide whether the view
     * is segment based.
     */
    @JsonIgnore
    public FieldPresentationType getViewPresentationType() {
        if (fields.isEmpty()) {
           return FieldPresentationType.Unknown; 
        }
        return fields.get(0).getType();
    }
    
    /**
     * Returns weather this view has any scrolling segments or not
     * 
     * @return Has scrolling segments
     */
    public boolean hasScroll() {
        if (getViewPresentationType() != FieldPresentationType.Segment) {
            return false;
        }
        for (ESLField field : fields) {
            if (field.getSegmentScroll()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns a count of how many pages the view can go through while scrolling
     * 
     * @return The count of pages in scrolling
     */
    @JsonIgnore
    public int getNumOfScrollPages() {
        if (fields.isEmpty()) {
            return 1;
        }
        return Collections.max(fields, ESLField.getScrollChainSizeComparator()).getScrollChainSize();
    }
    
    /**
     * Uses the same Segment check on the first field as hasScroll, then returns true if any field
     * is flashing.
     */
    public boolean hasFlash() {
        if (getViewPresentationType() != FieldPresentationType.Segment) {
            return false;
        }
        for (ESLField field : fields) {
            if (field.isFlashing()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Unlike hasFlash, checks the type of every field and does not depend on the type of the first
     * field.
     */
    public boolean hasLedFlashField() {
        for (ESLField field : fields) {
            if (field.getType() == FieldPresentationType.LED) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With a user-specified source, a non-INFO view gets 0 and an INFO view without a register
     * throws FailedLabelException. An INFO view with a register gets it narrowed to a byte, so 30
     * stays 30 but 300 becomes 44 (300 - 256). With any other source, the source decides.
     */
    public byte getESLRegister(RegisterSource rs) {
        if (rs.useUserSpecified()) {
            if (type == ViewType.INFO) {
                if (this.configRegister == null) {
                    throw new FailedLabelException("Configuration error. No register specified for view:"+this.getId());
                } else {
                    return this.configRegister.byteValue();
                }
            } else {
                return 0;
            }
        } else {
            return rs.getESLRegister(this);
        }
    }
    
    /**
     * Returns a new comparator on each call that orders views by ascending getNumOfScrollPages, so
     * a maximum taken with it is the view with the longest scroll chain.
     */
    public static Comparator<ESLView> getScrollChainSizeComparator() {
        return new CompareViewsForScrollChainSize();
    }
    
    private static class CompareViewsForScrollChainSize implements Comparator<ESLView> {
        @Override
        public int compare(ESLView o1, ESLView o2) {
            Integer first = Integer.valueOf(o1.getNumOfScrollPages());
            Integer second = Integer.valueOf(o2.getNumOfScrollPages());
            return first.compareTo(second);
        }        
    }
    
    /**
     * Returns true when any field has a link order above 0; an empty view, or one whose fields all
     * have link order 0 or less, gives false.
     */
    public boolean supportsMultiItem() {
        for (ESLField field : fields) {
            if (field.getLinkOrder() > 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Collects the distinct link orders of the fields in a HashSet, so link orders 0, 1, 1 give
     * {0, 1} with no guaranteed iteration order.
     */
    public Set<Integer> getLinkPosistions() {
        Set<Integer> positions = new HashSet<>();
        for (ESLField field : fields) {
            positions.add(field.getLinkOrder());
        }
        return positions;
    }
	
	@Override
    public String toString()
    {
      return "ESLView(id=" + this.getId() + ", name=" + this.getName() + ", type=" + this.getType() + ")";
    }
    
    /**
     * Two views are equal when their ids are equal, or when both ids are null; name, type and
     * fields are ignored. canEqual lets a subclass refuse equality with a plain ESLView.
     */
    @Override
    public boolean equals(Object o)
    {
      if (o == this) return true;
      if (!(o instanceof ESLView)) return false;
      ESLView other = (ESLView) o;
      if (!other.canEqual(this)) return false;
      Object this$id = getId();
      Object other$id = other.getId();
      if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
      return true;
    }
    
    protected boolean canEqual(Object other)
    {
      return other instanceof ESLView;
    }
    
    @Override
    public int hashCode()
    {
      // Computes 59 + the id's hash, or 59 + 43 for a null id, which keeps it consistent with
      // equals.
      int PRIME = 59;
      int result = 1;
      Object $id = getId();
      result = result * PRIME + ($id == null ? 43 : $id.hashCode());
      return result;
    }

    @Override
    public ConfigId getId()
    {
      return this.id;
    }

    public void setId(ConfigId id)
    {
      this.id = id;
    }

    public String getName()
    {
      return this.name;
    }

    public void setName(String name)
    {
      this.name = name;
    }
    
    public ViewType getType()
    {
      return this.type;
    }

    public void setType(ViewType type)
    {
      this.type = type;
    }

    public Integer getConfigRegister()
    {
      return this.configRegister;
    }

    public void setConfigRegister(Integer configRegister)
    {
      this.configRegister = configRegister;
    }

    public boolean isInverted()
    {
      return this.inverted;
    }

    public void setInverted(boolean inverted)
    {
      this.inverted = inverted;
    }

    /**
     * Returns the live list, so changes made through it skip the z-order renumbering, and reorder
     * later replaces the list.
     */
    public List<ESLField> getFields()
    {
      return this.fields;
    }

    /**
     * Stores the given list itself and does not renumber the z-order.
     */
    public void setFields(List<ESLField> fields)
    {
      this.fields = fields;
    }
    
    public List<Byte> getActualPages()
    {
      return this.actualPages;
    }

    public void setActualPages(List<Byte> actualPages)
    {
      this.actualPages = actualPages;
    }
    
    
    /**
     * Holds all server entries for one field. rules, convs and convArgs start as empty lists that
     * getAllRemoteCompoundFields fills through the getters, while pres stays null until setPres is
     * called.
     */
    public static class CompoundFieldEntry
    {
        private ECEslFieldEntry fieldEntry;
        private List<ECEslFieldPresBase> pres;
        private List<ECEslRuleEntry> rules = new ArrayList<>();
        private List<ECEslConversionEntry> convs = new ArrayList<>();
        private List<ECEslConversionArgumentEntry> convArgs = new ArrayList<>();

        public ECEslFieldEntry getFieldEntry()
        {
          return this.fieldEntry;
        }

        public List<ECEslFieldPresBase> getPres()
        {
          return this.pres;
        }

        public List<ECEslRuleEntry> getRules()
        {
          return this.rules;
        }

        public List<ECEslConversionEntry> getConvs()
        {
          return this.convs;
        }

        public List<ECEslConversionArgumentEntry> getConvArgs()
        {
          return this.convArgs;
        }

        public void setFieldEntry(ECEslFieldEntry fieldEntry)
        {
          this.fieldEntry = fieldEntry;
        }

        public void setPres(List<ECEslFieldPresBase> pres)
        {
          this.pres = pres;
        }

        public void setRules(List<ECEslRuleEntry> rules)
        {
          this.rules = rules;
        }

        public void setConvs(List<ECEslConversionEntry> convs)
        {
          this.convs = convs;
        }

        public void setConvArgs(List<ECEslConversionArgumentEntry> convArgs)
        {
          this.convArgs = convArgs;
        }

        /**
         * Compares all five members, and hashCode uses the same members, so its value changes as
         * the lists are filled.
         */
        @Override
        public boolean equals(Object o)
        {
          if (o == this) return true;
          if (!(o instanceof CompoundFieldEntry)) return false;
          CompoundFieldEntry other = (CompoundFieldEntry) o;
          if (!other.canEqual(this)) return false;
          Object this$fieldEntry = getFieldEntry();
          Object other$fieldEntry = other.getFieldEntry();
          if (this$fieldEntry == null ? other$fieldEntry != null : !this$fieldEntry.equals(other$fieldEntry)) return false;
          Object this$pres = getPres();
          Object other$pres = other.getPres();
          if (this$pres == null ? other$pres != null : !this$pres.equals(other$pres)) return false;
          Object this$rules = getRules();
          Object other$rules = other.getRules();
          if (this$rules == null ? other$rules != null : !this$rules.equals(other$rules)) return false;
          Object this$convs = getConvs();
          Object other$convs = other.getConvs();
          if (this$convs == null ? other$convs != null : !this$convs.equals(other$convs)) return false;
          Object this$convArgs = getConvArgs();
          Object other$convArgs = other.getConvArgs();
          if (this$convArgs == null ? other$convArgs != null : !this$convArgs.equals(other$convArgs)) return false;
          return true;
        }

        protected boolean canEqual(Object other)
        {
          return other instanceof CompoundFieldEntry;
        }

        @Override
        public int hashCode()
        {
          int PRIME = 59;
          int result = 1;
          Object $fieldEntry = getFieldEntry();
          result = result * PRIME + ($fieldEntry == null ? 43 : $fieldEntry.hashCode());
          Object $pres = getPres();
          result = result * PRIME + ($pres == null ? 43 : $pres.hashCode());
          Object $rules = getRules();
          result = result * PRIME + ($rules == null ? 43 : $rules.hashCode());
          Object $convs = getConvs();
          result = result * PRIME + ($convs == null ? 43 : $convs.hashCode());
          Object $convArgs = getConvArgs();
          result = result * PRIME + ($convArgs == null ? 43 : $convArgs.hashCode());
          return result;
        }

        @Override
        public String toString()
        {
          return "ESLView.CompoundFieldEntry(fieldEntry=" + getFieldEntry() + ", pres=" + getPres() + ", rules=" + getRules() + ", convs=" + getConvs() + ", convArgs=" + getConvArgs() + ")";
        }
    }
    
    /**
     * Pairs a field with the entries built from it: the field is fixed at construction and the
     * entry is set once it has been assembled. Equality uses both.
     */
    public static class CompoundFieldData
    {
        private final ESLField field;
        private CompoundFieldEntry entry;

        @ConstructorProperties({"field"})
        public CompoundFieldData(ESLField field)
        {
          this.field = field;
        }

        public ESLField getField()
        {
          return this.field;
        }

        public CompoundFieldEntry getEntry()
        {
          return this.entry;
        }

        public void setEntry(CompoundFieldEntry entry)
        {
          this.entry = entry;
        }

        @Override
        public boolean equals(Object o)
        {
          if (o == this) return true;
          if (!(o instanceof CompoundFieldData)) return false;
          CompoundFieldData other = (CompoundFieldData) o;
          if (!other.canEqual(this)) return false;
          Object this$field = getField();
          Object other$field = other.getField();
          if (this$field == null ? other$field != null : !this$field.equals(other$field)) return false;
          Object this$entry = getEntry();
          Object other$entry = other.getEntry();
          if (this$entry == null ? other$entry != null : !this$entry.equals(other$entry)) return false;
          return true;
        }

        protected boolean canEqual(Object other)
        {
          return other instanceof CompoundFieldData;
        }

        @Override
        public int hashCode()
        {
          int PRIME = 59;
          int result = 1;
          Object $field = getField();
          result = result * PRIME + ($field == null ? 43 : $field.hashCode());
          Object $entry = getEntry();
          result = result * PRIME + ($entry == null ? 43 : $entry.hashCode());
          return result;
        }

        @Override
        public String toString()
        {
          return "ESLView.CompoundFieldData(field=" + getField() + ", entry=" + getEntry() + ")";
        }
    }
}
